/*
 * Creates watermarks from text, bitmaps, another document's page, an Image and a file, inserts
 * them into page 0 of ContentFixture documents, then saves through Saved, renders the result with
 * ContentFixture and checks pixel colours. The pixel loops treat the rendered page as 200 by 200
 * with y counted from the bottom for ContentFixture.rgb, while BufferedImage.getRGB is read
 * directly. The tests also count and remove watermarks on reopened documents to check that flags,
 * positions and removals survive a save.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFWatermark.WatermarkSetting;
import com.zaltero.gsdk.pdf.PDFWatermark.WatermarkTextProperty;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.rendering.RenderDestination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * Colours are 24-bit RGB, without alpha, so they compare with rendered pixels once alpha is
     * masked off; GRAY matches the 0.5 fill of the flags test.
     */
    private static final int RED = 0xFF0000;
    private static final int BLUE = 0x0000FF;
    private static final int WHITE = 0xFFFFFF;
    private static final int GRAY = 0x808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Solid ARGB bitmap of one colour; Color.BLUE renders as BLUE.
     */
    private static Bitmap bitmap(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Only position and flags are set; every other setting keeps its default.
     */
    private static WatermarkSetting setting(int position, int flags) {
        WatermarkSetting s = new WatermarkSetting();
        s.position = position;
        s.flags = flags;
        return s;
    }

    /**
     * Releasing after insertion leaves the watermark on the page; later tests still count and
     * render it.
     */
    private static void insert(PDFDocument doc, Bitmap bitmap, WatermarkSetting setting) throws Exception {
        PDFWatermark w = PDFWatermark.create(doc, bitmap, setting);
        w.insertToPage(doc.getPage(0));
        w.release();
    }

    @Test
    public void textWatermarkIsDrawnWithItsPropertiesAtTheCentre() throws Exception {
        PDFDocument doc = ContentFixture.blank(tmp);
        WatermarkTextProperty text = new WatermarkTextProperty();
        text.font = FontManager.createStandard(FontManager.STDFONT_HELVETICA_B);
        text.fontSize = 40;
        text.color = RED;
        text.alignment = PDFWatermark.TEXTALIGNMENT_CENTER;
        text.fontStyle = PDFWatermark.FONTSTYLE_UNDERLINE;
        // Two lines, "AB" and "A", in 40-point Helvetica Bold, underlined and centred on the page.
        PDFWatermark w = PDFWatermark.create(doc, "AB\nA", text, setting(PDFWatermark.POS_CENTER, 0));
        SizeF size = w.getSize();
        // Width comes from the widest line, "AB": 722 + 722 thousandths of an em times 40 / 1000 =
        // 57.76.
        assertEquals((722 + 722) * 0.04f, size.getWidth(), 0.01);
        // Height: (718 + 207) * 0.04 = 37 for one line plus 40 for the second, 77 in all.
        assertEquals((718 + 207) * 0.04f + 40, size.getHeight(), 0.01);
        PageObjects objects = doc.getPage(0).getPageObjects();
        // Creating the watermark adds nothing to the page; each insertion adds exactly one page
        // object.
        assertEquals(0, objects.countObjects(PageObject.TYPE_ALL));
        w.insertToPage(doc.getPage(0));
        assertEquals(1, doc.getPage(0).countWatermarks());
        assertEquals(1, objects.countObjects(PageObject.TYPE_ALL));
        w.insertToPage(doc.getPage(0));
        assertEquals(2, objects.countObjects(PageObject.TYPE_ALL));
        assertTrue(doc.getPage(0).removeWatermark(1));

        File saved = Saved.save(doc, tmp);
        assertEquals(1, Saved.open(saved).getPage(0).countWatermarks());
        BufferedImage image = ContentFixture.render(saved, RenderDestination.VIEW);
        int red = 0;
        // i walks the 200 x 200 pixels with x = i % 200 and y = i / 200; each red pixel must lie
        // within 30 of x 100 and 40 of y 100, just over half of 57.76 by 77.
        for (int i = 0; i < 200 * 200; i++) {
            if (ContentFixture.rgb(image, i % 200, i / 200) == RED) {
                red++;
                assertTrue(Math.abs(i % 200 - 100) <= 30 && Math.abs(i / 200 - 100) <= 40);
            }
        }
        assertTrue(red > 300);
        // the underline of the last line: its baseline is 8.28 (descent) over the bottom (61.5)
        assertEquals(RED, ContentFixture.rgb(image, 100, 64.8f));
    }

    @Test
    public void bitmapWatermarkGoesToEachPosition() throws Exception {
        PDFDocument doc = ContentFixture.blank(tmp);
        // The loop relies on the nine positions running contiguously from POS_TOPLEFT to
        // POS_BOTTOMRIGHT, as the 0..8 check loop below assumes.
        for (int position = PDFWatermark.POS_TOPLEFT; position <= PDFWatermark.POS_BOTTOMRIGHT; position++) {
            insert(doc, bitmap(20, 10, Color.BLUE), setting(position, PDFWatermark.FLAG_ONTOP));
        }
        BufferedImage image = ContentFixture.render(Saved.save(doc, tmp), RenderDestination.VIEW);
        for (int position = 0; position < 9; position++) {
            // Sample point per position, e.g. position 5: x = 2 * 90 + 10 = 190, y = 200 - (95 +
            // 5) = 100.
            float x = position % 3 * 90 + 10;
            float y = 200 - (position / 3 * 95 + 5);
            assertEquals("position " + position, BLUE, ContentFixture.rgb(image, x, y));
            // 12 points inward, past the 20-point bitmap, the page stays white; the right column
            // looks left instead.
            assertEquals(WHITE, ContentFixture.rgb(image, x + (position % 3 == 2 ? -12 : 12), y));
        }
        // Position 9 is out of range and is rejected with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM,
                code(() -> PDFWatermark.create(doc, bitmap(2, 2, Color.BLUE), setting(9, 0))));
    }

    @Test
    public void placementFollowsTheShownPageRotationAndOffsets() throws Exception {
        // The page is shown turned by 90 degrees, so placement follows the shown orientation.
        PDFDocument doc = Saved.open(ContentFixture.make(tmp, (pd, page, cs) -> page.setRotation(90)));
        WatermarkSetting moved = setting(PDFWatermark.POS_TOPLEFT, 0);
        moved.offsetX = 10;
        moved.offsetY = -5;
        insert(doc, bitmap(40, 10, Color.BLUE), moved);
        WatermarkSetting turned = setting(PDFWatermark.POS_BOTTOMRIGHT, 0);
        turned.rotation = 90;
        turned.scaleX = 0.5f;
        insert(doc, bitmap(80, 10, Color.BLUE), turned);

        BufferedImage shown = ContentFixture.render(Saved.save(doc, tmp), RenderDestination.VIEW);
        // Alpha is masked off; white at x 5 and at y 2 beside blue at (30, 10) shows the offsets
        // push the bitmap right and down from the shown top-left corner.
        assertEquals(BLUE, shown.getRGB(30, 10) & WHITE);
        assertEquals(WHITE, shown.getRGB(5, 10) & WHITE);
        assertEquals(WHITE, shown.getRGB(30, 2) & WHITE);
        // The 80 x 10 bitmap, halved to 40 wide and turned 90 degrees, stands upright in the
        // bottom-right corner.
        assertEquals(BLUE, shown.getRGB(195, 175) & WHITE);
        assertEquals(WHITE, shown.getRGB(185, 195) & WHITE);
    }

    @Test
    public void pageAndImageWatermarksOfTheirDocument() throws Exception {
        PDFDocument source = Saved.open(ContentFixture.make(tmp, (pd, page, cs) -> {
            cs.setNonStrokingColor(0f, 1f, 0f);
            cs.addRect(0, 0, 200, 200);
            cs.fill();
        }));
        PDFDocument doc = ContentFixture.blank(tmp);
        WatermarkSetting quarter = setting(PDFWatermark.POS_BOTTOMRIGHT, 0);
        quarter.scaleX = 0.25f;
        quarter.scaleY = 0.25f;
        PDFWatermark page = PDFWatermark.create(doc, source.getPage(0), quarter);
        // Page watermark width: the 200-point page scaled by 0.25 = 50.
        assertEquals(50, page.getSize().getWidth(), 0.01);
        page.insertToPage(doc.getPage(0));
        // A watermark made for doc cannot go into a page of another document.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> page.insertToPage(source.getPage(0))));
        PDFWatermark image = PDFWatermark.create(doc, Image.load(bitmap(30, 30, Color.BLUE)),
                setting(PDFWatermark.POS_TOPLEFT, 0));
        image.insertToPage(doc.getPage(0));
        image.release();
        PDFWatermark file = PDFWatermark.create(doc, ContentFixture.bmp(tmp, 40, 0xFF0000, 144),
                setting(PDFWatermark.POS_CENTER, PDFWatermark.FLAG_ONTOP));
        assertEquals(20, file.getSize().getHeight(), 0.01);
        file.insertToPage(doc.getPage(0));
        // The source is closed before saving, yet its green fill still renders below.
        source.close();

        BufferedImage rendered = ContentFixture.render(Saved.save(doc, tmp), RenderDestination.VIEW);
        // Green at x 175 but white at 145 puts the 50-point page copy in the bottom-right corner.
        assertEquals(0x00FF00, ContentFixture.rgb(rendered, 175, 25));
        assertEquals(WHITE, ContentFixture.rgb(rendered, 145, 25));
        assertEquals(BLUE, ContentFixture.rgb(rendered, 15, 185));
        assertEquals(RED, ContentFixture.rgb(rendered, 109, 109));
        assertEquals(WHITE, ContentFixture.rgb(rendered, 112, 100));
    }

    @Test
    public void flagsDecideLayerPrintingVisibilityAndRemoval() throws Exception {
        PDFDocument doc = Saved.open(ContentFixture.make(tmp, (pd, page, cs) -> {
            cs.setNonStrokingColor(0.5f);
            cs.addRect(0, 0, 200, 200);
            cs.fill();
        }));
        // Seven flag sets, watermark i going to position i; the first six are checked per pixel
        // and the seventh for opacity.
        int[] flags = {0, PDFWatermark.FLAG_ONTOP, PDFWatermark.FLAG_ASANNOT,
            PDFWatermark.FLAG_ONTOP | PDFWatermark.FLAG_NOPRINT, PDFWatermark.FLAG_ONTOP | PDFWatermark.FLAG_INVISIBLE,
            PDFWatermark.FLAG_ASANNOT | PDFWatermark.FLAG_NOPRINT, PDFWatermark.FLAG_ONTOP};
        for (int i = 0; i < flags.length; i++) {
            WatermarkSetting s = setting(i, flags[i]);
            // Only the seventh watermark gets opacity 50, read back at (10, 10) below.
            s.opacity = i == 6 ? 50 : 0;
            insert(doc, bitmap(20, 20, Color.RED), s);
        }
        File saved = Saved.save(doc, tmp);
        BufferedImage view = ContentFixture.render(saved, RenderDestination.VIEW);
        BufferedImage print = ContentFixture.render(saved, RenderDestination.PRINT);
        // Per position: under the gray fill (0) nothing shows; INVISIBLE hides only from view;
        // NOPRINT hides only from print.
        int[] seen = {GRAY, RED, RED, RED, GRAY, RED};
        int[] printed = {GRAY, RED, RED, GRAY, GRAY, GRAY};
        for (int i = 0; i < seen.length; i++) {
            float x = i % 3 * 90 + 10;
            // E.g. i = 4: x = 90 + 10 = 100, y = 200 - (90 + 10) = 100.
            float y = 200 - (i / 3 * 90 + 10);
            // Clearing the rendered low nibble and taking the expected one lets small rounding in
            // the render still match.
            assertEquals("view " + i, seen[i], ContentFixture.rgb(view, x, y) & 0xF0F0F0 | seen[i] & 0x0F0F0F);
            assertEquals("print " + i, printed[i], ContentFixture.rgb(print, x, y) & 0xF0F0F0 | printed[i] & 0x0F0F0F);
        }
        int half = ContentFixture.rgb(view, 10, 10);
        // Half-opaque red over gray: red near (0xFF + 0x80) / 2 = 0xC0, blue near 0x80 / 2 = 0x40.
        assertEquals(0xC0, half >> 16, 3);
        assertEquals(0x40, half & 0xFF, 3);

        PDFDocument again = Saved.open(saved);
        PDFPage page = again.getPage(0);
        // All seven watermarks survive the save and reopen.
        assertEquals(7, page.countWatermarks());
        assertTrue(page.removeWatermark(1));
        assertTrue(page.removeWatermark(4));
        // After two removals only five remain (indices 0..4), so index 5 fails.
        assertFalse(page.removeWatermark(5));
        assertEquals(5, page.countWatermarks());
        view = ContentFixture.render(Saved.save(again, tmp), RenderDestination.VIEW);
        // After the removals positions 1 and 2 show gray while position 3 stays red.
        assertEquals(GRAY, ContentFixture.rgb(view, 100, 190) & 0xF0F0F0);
        assertEquals(GRAY, ContentFixture.rgb(view, 190, 190) & 0xF0F0F0);
        assertEquals(RED, ContentFixture.rgb(view, 10, 100));
        page.removeWatermarks();
        assertEquals(0, page.countWatermarks());
        view = ContentFixture.render(Saved.save(again, tmp), RenderDestination.VIEW);
        // With all watermarks removed, positions 3 and 5 show the gray fill again.
        assertEquals(GRAY, ContentFixture.rgb(view, 10, 100) & 0xF0F0F0);
        assertEquals(GRAY, ContentFixture.rgb(view, 190, 100) & 0xF0F0F0);
    }
}
