/*
 * Builds one-page PDFs with PDFBox, with Helvetica text at known coordinates, saves each to a
 * temporary file and opens it through Saved.open, then checks what PDFTextPage, PDFTextSearch,
 * PDFTextSelection and PDFTextLink report for it. page, lines and show form one chain: a test
 * hands page a Content lambda, page calls it with an open content stream and a fresh Helvetica
 * font, and show writes each string in its own text block at an absolute position. Expected values
 * are traced from those positions, the 12-point size and Helvetica's advance widths, such as
 * H_WIDTH.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.apache.pdfbox.util.Matrix;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the android.graphics classes (RectF, Matrix) that the char info and
 * selection rectangles use.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /** Helvetica's advance of 'H' at 12 points. */
    private static final float H_WIDTH = 0.722f * 12;

    /**
     * Each test gets a fresh folder, deleted afterwards, so the PDF files built by page never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Drawing callback for page; the font it receives is created anew for every page.
     */
    interface Content {
        void draw(PDPageContentStream cs, PDType1Font font) throws IOException;
    }

    /** A letter-size page (crop box moved by (10, 20) when cropped) drawn by content. */
    static PDFPage page(TemporaryFolder tmp, boolean cropped, Content content) throws Exception {
        // The target file exists before the document is built, so pd.save writes into a path the
        // folder owns.
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(PDRectangle.LETTER);
            if (cropped) {
                // Crop box lower-left at (10, 20); readsCharsInReadingOrStreamOrder still expects
                // originX 72, so extracted positions stay in the page's own space.
                p.setCropBox(new PDRectangle(10, 20, 500, 700));
            }
            pd.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(pd, p)) {
                content.draw(cs, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            }
            pd.save(f);
        }
        // The PDFBox document is closed by the try block; the opened PDFDocument is not closed,
        // and only its page 0 is returned.
        return Saved.open(f).getPage(0);
    }

    /** Lines of 12 point text, one line 20 points below the other, from (72, 700). */
    static PDFPage lines(TemporaryFolder tmp, String... lines) throws Exception {
        // Line i sits at y = 700 - 20 * i, e.g. three lines at baselines 700, 680 and 660.
        return page(tmp, false, (cs, font) -> {
            for (int i = 0; i < lines.length; i++) {
                show(cs, font, 72, 700 - 20 * i, lines[i]);
            }
        });
    }

    /**
     * Each call opens its own text block with an identity text matrix, so newLineAtOffset puts the
     * string at the absolute point (x, y).
     */
    static void show(PDPageContentStream cs, PDType1Font font, float x, float y, String s) throws IOException {
        cs.beginText();
        cs.setFont(font, 12);
        cs.newLineAtOffset(x, y);
        cs.showText(s);
        cs.endText();
    }

    @Test
    public void readsCharsInReadingOrStreamOrder() throws Exception {
        // The second line comes first in the content stream; a crop box does not move the text.
        PDFPage page = page(tmp, true, (cs, font) -> {
            show(cs, font, 72, 680, "second line");
            show(cs, font, 72, 700, "Hello world");
        });
        PDFTextPage text = PDFTextPage.create(page);
        // Reading order puts the higher line (y 700) first even though it was drawn second; lines
        // are joined by "\r\n" and a count of -1 reads to the end.
        assertEquals("Hello world\r\nsecond line", text.getChars(0, -1));
        // 24 = 11 chars of "Hello world" + 2 for "\r\n" + 11 of "second line".
        assertEquals(24, text.countChars());
        assertEquals("world", text.getChars(6, 5));
        // Index 20 is the 'l' of "line" (second line starts at 13); asking for 9 chars past the
        // end yields just the 4 that remain.
        assertEquals("line", text.getChars(20, 9));
        assertNull(text.getChars(-1, 2));
        assertEquals("second line\r\nHello world",
                PDFTextPage.create(page, PDFTextPage.TEXT_PARSEOPTION_STREAMORDER).getChars(0, -1));
        // The crop box moved by (10, 20) does not shift the origin, which stays at the drawn x of
        // 72.
        assertEquals(72, text.getCharInfo(0).originX, 0.01);
        text.release();
        // After release the page handle is dead, so any further call fails with
        // ERRCODE_INVALIDHANDLE.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, Saved.code(text::countChars));
    }

    @Test
    public void keepsOrDropsHyphensAtLineEnds() throws Exception {
        // "hyphen-" ends in a letter plus hyphen, so it is joined with "ated" and its line break
        // dropped; "5 -" has a space before the hyphen and keeps both hyphen and break.
        PDFPage page = lines(tmp, "a hyphen-", "ated word 5 -", "1");
        assertEquals("a hyphenated word 5 -\r\n1", PDFTextPage.create(page).getChars(0, -1));
        assertEquals("a hyphen-\r\nated word 5 -\r\n1",
                PDFTextPage.create(page, PDFTextPage.TEXT_PARSEOPTION_OUTPUTHYPHEN).getChars(0, -1));
    }

    @Test
    public void hitTestsAndStepsByDirection() throws Exception {
        PDFTextPage text = PDFTextPage.create(lines(tmp, "Hello world", "second line"));
        // y 704 is 4 points over the first baseline, inside the glyphs; half of H's advance lands
        // on index 0, one point past it on 'e'.
        assertEquals(0, text.getCharIndexAtPos(72 + H_WIDTH / 2, 704, 0));
        assertEquals(1, text.getCharIndexAtPos(72 + H_WIDTH + 1, 704, 0));
        // Two points left of the text misses with tolerance 0 but hits index 0 with tolerance 3.
        assertEquals(-1, text.getCharIndexAtPos(72 - 2, 704, 0));
        assertEquals(0, text.getCharIndexAtPos(72 - 2, 704, 3));
        assertEquals(-1, text.getCharIndexAtPos(300, 500, 5));

        assertEquals(1, text.getNextCharIndexByDirection(0, PDFTextPage.TEXTDIRECTION_RIGHT));
        // -3 is what the tests expect when no char lies that way, or, as with index 99, when the
        // start index is past the text.
        assertEquals(-3, text.getNextCharIndexByDirection(0, PDFTextPage.TEXTDIRECTION_LEFT));
        // Down from 'H' lands on index 13, the first char of "second line", after 11 chars and
        // "\r\n".
        assertEquals(13, text.getNextCharIndexByDirection(0, PDFTextPage.TEXTDIRECTION_DOWN));
        assertEquals(7, text.getNextCharIndexByDirection(20, PDFTextPage.TEXTDIRECTION_UP));
        assertEquals(-3, text.getNextCharIndexByDirection(20, PDFTextPage.TEXTDIRECTION_DOWN));
        assertEquals(-3, text.getNextCharIndexByDirection(99, PDFTextPage.TEXTDIRECTION_RIGHT));
    }

    @Test
    public void describesEachChar() throws Exception {
        // The two strings are drawn apart ("Hi" ends near 83, "there" starts at 100), so the gap
        // comes back as a generated space at index 2.
        PDFTextPage text = PDFTextPage.create(page(tmp, false, (cs, font) -> {
            show(cs, font, 72, 700, "Hi");
            show(cs, font, 100, 700, "there");
        }));
        PDFTextPage.CharInfo h = text.getCharInfo(0);
        assertEquals(PDFTextPage.CHARSTATE_NORMAL, h.state);
        assertEquals(12, h.fontSize, 0.01);
        assertEquals(700, h.originY, 0.01);
        assertNotNull(h.font);
        assertEquals(72, h.bbox.left, 0.01);
        // The box runs from the origin 72 to 72 + 8.664, Helvetica's 'H' advance at 12 points; its
        // top is above its bottom, as in page space.
        assertEquals(72 + H_WIDTH, h.bbox.right, 0.01);
        assertTrue(h.bbox.top > 708 && h.bbox.bottom < 699);
        float[] m = new float[9];
        h.matrix.getValues(m);
        // The char matrix holds the font size as x scale and the origin as x translation.
        assertEquals(12, m[android.graphics.Matrix.MSCALE_X], 0.01);
        assertEquals(72, m[android.graphics.Matrix.MTRANS_X], 0.01);

        PDFTextPage.CharInfo space = text.getCharInfo(2);
        assertEquals(" ", text.getChars(2, 1));
        assertEquals(PDFTextPage.CHARSTATE_GENERATED, space.state);
        // "Hi" + space + "there" is 8 chars (0..7), so index 8 has no info and gives null.
        assertNull(text.getCharInfo(8));
    }

    @Test
    public void exportsCharsToFile() throws Exception {
        PDFTextPage text = PDFTextPage.create(lines(tmp, "Hi"));
        File out = tmp.newFile();
        // The dump starts with the char count, then one tab-separated line per char; for 'H' it
        // holds the hex code 0048, the char, a field of 1 and the x 72 with two decimals.
        text.exportToFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_WRITE));
        String dump = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(dump, dump.startsWith("2 characters"));
        assertTrue(dump, dump.contains("0048\tH\t1\t72.00"));
    }

    @Test
    public void searchesWithFlags() throws Exception {
        // Char indices: "The" 0, "cat" 4, "the" 12, "catalog" 16, "\r\n" 23, "of" 25, "the" 28,
        // "\r\n" 31, "cat" 33.
        PDFTextPage text = PDFTextPage.create(lines(tmp, "The cat and the catalog", "of the", "cat"));
        PDFTextSearch search = text.startSearch("the", 0, 0);
        // A new search has no selection until findNext succeeds.
        assertEquals(PDFException.ERRCODE_NOTFOUND, Saved.code(search::getSelection));
        // Without flags case is ignored, so matches come at 0 ("The"), 12 and 28; findPrev from
        // the end steps back to 12.
        assertTrue(search.findNext());
        assertEquals("The", search.getSelection().getChars());
        assertTrue(search.findNext());
        assertTrue(search.findNext());
        assertEquals(28, indexOf(search));
        assertFalse(search.findNext());
        assertTrue(search.findPrev());
        assertEquals(12, indexOf(search));

        PDFTextSearch cased = new PDFTextSearch(text);
        assertTrue(cased.startSearch("The", PDFTextSearch.FLAG_MATCHCASE, 0));
        assertTrue(cased.findNext());
        assertFalse(cased.findNext());
        // startSearch on an existing search reports a missing match by returning false, while
        // PDFTextPage.startSearch returns null (below).
        assertFalse(cased.startSearch("THE", PDFTextSearch.FLAG_MATCHCASE, 0));

        // Whole-word matching skips "catalog" at 16, leaving "cat" at 4 and 33.
        PDFTextSearch word = text.startSearch("cat", PDFTextSearch.FLAG_MATCHWHOLEWORD, 0);
        assertTrue(word.findNext());
        assertTrue(word.findNext());
        assertEquals(33, indexOf(word));
        assertFalse(word.findNext());

        // Without FLAG_CONSECUTIVE a match cannot span the line break at 31, so only "the cat" at
        // 12 is found.
        PDFTextSearch inLine = text.startSearch("the cat", PDFTextSearch.FLAG_MATCHCASE, 0);
        assertTrue(inLine.findNext());
        assertFalse(inLine.findNext());
        PDFTextSearch across = text.startSearch("the cat",
                PDFTextSearch.FLAG_CONSECUTIVE | PDFTextSearch.FLAG_MATCHCASE, 0);
        // With FLAG_CONSECUTIVE the second match is "the" at 28 running over "\r\n" into "cat" at
        // 33, and the selection keeps the break.
        assertTrue(across.findNext());
        assertTrue(across.findNext());
        assertEquals("the\r\ncat", across.getSelection().getChars());
        assertNull(text.startSearch("dog", 0, 0));

        // -1 goes on after the last match found on the page, and round to the start.
        PDFTextSearch first = text.startSearch("cat", 0, 0);
        first.findNext();
        // The first search stopped at 4, so this one finds 16, then 33, then wraps to 4 and ends.
        PDFTextSearch next = text.startSearch("cat", 0, -1);
        assertTrue(next.findNext());
        assertEquals(16, indexOf(next));
        assertTrue(next.findNext());
        assertTrue(next.findNext());
        assertEquals(4, indexOf(next));
        assertFalse(next.findNext());
    }

    /**
     * Char index where the current match begins, taken from its first piece.
     */
    private static int indexOf(PDFTextSearch search) throws PDFException {
        Integer start = new Integer(-1);
        search.getSelection().getPieceCharRange(0, start);
        return start;
    }

    @Test
    public void selectsByRangeAndRectangle() throws Exception {
        PDFTextPage text = PDFTextPage.create(lines(tmp, "Hello world", "second line"));
        // Six chars from 6 to 16: "world", the line break and "seco", split into one piece per
        // line.
        PDFTextSelection sel = text.selectByRange(6, 11);
        assertEquals("world\r\nseco", sel.getChars());
        assertEquals(2, sel.countPieces());
        Integer start = new Integer(-1);
        // Piece 0 covers 6..12 (7 chars with "\r\n"), piece 1 covers 13..16; a piece index out of
        // range returns -1 and a null rectangle.
        assertEquals(7, sel.getPieceCharRange(0, start));
        assertEquals(6, start.intValue());
        assertEquals(4, sel.getPieceCharRange(1, start));
        assertEquals(13, start.intValue());
        assertEquals(-1, sel.getPieceCharRange(2, start));
        RectF second = sel.getPieceRect(1);
        assertEquals(72, second.left, 0.01);
        assertTrue(second.top > 680 && second.bottom < 680);
        RectF box = sel.getBBox();
        // The bounding box spans both lines: above the 700 baseline and below the 680 one,
        // starting at x 72.
        assertTrue(box.top > 700 && box.bottom < 680 && box.left == 72);
        assertNull(sel.getPieceRect(2));
        assertEquals(0, sel.getPieceRotation(0));
        // Unlike getChars, a range starting past the end (20 + 5 > 24) yields null rather than
        // being clipped.
        assertNull(text.selectByRange(20, 5));
        sel.release();

        // RectF order is left, top, right, bottom with top above bottom; from x 102 it takes
        // "world" on line one and "d line" on line two.
        PDFTextSelection rect = text.selectByRectangle(new RectF(102, 710, 200, 675));
        assertEquals("world\r\nd line", rect.getChars());
        // A rectangle with no text throws NOTFOUND instead of returning null.
        assertEquals(PDFException.ERRCODE_NOTFOUND,
                Saved.code(() -> text.selectByRectangle(new RectF(0, 100, 50, 0))));
    }

    @Test
    public void givesRotationOfTurnedText() throws Exception {
        PDFPage page = page(tmp, false, (cs, font) -> {
            cs.beginText();
            cs.setFont(font, 12);
            // The text matrix turns the text a quarter turn and places its origin at (300, 300),
            // so the glyphs run upward.
            cs.setTextMatrix(Matrix.getRotateInstance(Math.PI / 2, 300, 300));
            cs.showText("up");
            cs.endText();
        });
        PDFTextSelection sel = PDFTextPage.create(page).selectByRange(0, -1);
        assertEquals(90, sel.getPieceRotation(0));
        RectF r = sel.getPieceRect(0);
        // Turned text: the rectangle starts at the origin's y of 300, rises over 10 points for two
        // glyphs, and extends left of x 300 by the glyph height.
        assertTrue(r.left < 300 && r.right > 290 && Math.abs(r.bottom - 300) < 0.01 && r.top > 310);
    }

    @Test
    public void relatesSelectionsToLayers() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(PDRectangle.LETTER);
            pd.addPage(p);
            PDOptionalContentProperties props = new PDOptionalContentProperties();
            PDOptionalContentGroup shown = new PDOptionalContentGroup("Shown");
            PDOptionalContentGroup hidden = new PDOptionalContentGroup("Hidden");
            props.addGroup(shown);
            props.addGroup(hidden);
            // Hidden is switched off in the default configuration, which the view context below
            // starts from.
            props.setGroupEnabled(hidden, false);
            pd.getDocumentCatalog().setOCProperties(props);
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            try (PDPageContentStream cs = new PDPageContentStream(pd, p)) {
                // Marked content tagged /OC ties "seen" to the Shown group and "unseen" to Hidden;
                // "plain" belongs to no group.
                cs.beginMarkedContent(COSName.OC, shown);
                show(cs, font, 72, 700, "seen");
                cs.endMarkedContent();
                cs.beginMarkedContent(COSName.OC, hidden);
                show(cs, font, 72, 680, "unseen");
                cs.endMarkedContent();
                show(cs, font, 72, 660, "plain");
            }
            pd.save(f);
        }
        PDFDocument doc = Saved.open(f);
        PDFTextPage text = PDFTextPage.create(doc.getPage(0));
        LayerNode root = doc.enumLayers();
        // Whole text: "seen" 0..3, "\r\n", "unseen" 6..11, "\r\n", "plain" 14..18; its layers come
        // back Shown then Hidden.
        Layer[] all = text.selectByRange(0, -1).getLayerArray(root);
        assertEquals(2, all.length);
        assertEquals("Shown", all[0].getName());
        assertEquals("Hidden", all[1].getName());
        assertEquals(0, text.selectByRange(14, 5).getLayerArray(root).length);
        // Restricted to the subtree of root's child 1, the "seen" range finds no layer.
        assertEquals(0, text.selectByRange(0, 4).getLayerArray(root.getChildren(1)).length);

        LayerContext view = doc.createLayerContext(LayerContext.USAGETYPE_VIEW);
        // The default view hides Hidden, so "unseen" drops out and two pieces remain.
        PDFTextSelection visible = text.selectByRange(0, -1).getVisibleSelection(view);
        assertEquals("seen\r\nplain", visible.getChars());
        assertEquals(2, visible.countPieces());
        view.setVisible(all[1], true);
        assertEquals(text.getChars(0, -1), text.selectByRange(0, -1).getVisibleSelection(view).getChars());
        view.setVisible(all[0], false);
        // With Shown hidden as well, "seen" has no visible char and getVisibleSelection throws
        // NOTFOUND.
        assertEquals(PDFException.ERRCODE_NOTFOUND,
                Saved.code(() -> text.selectByRange(0, 4).getVisibleSelection(view)));
    }

    @Test
    public void extractsLinksWrittenAsText() throws Exception {
        PDFTextPage text = PDFTextPage.create(
                lines(tmp, "See https://example.org/a?b=1. or", "mail ann.lee@example.com now"));
        PDFTextLink links = text.extractLinks();
        assertEquals(2, links.countLinks());
        // The period after the URL is not part of the link.
        assertEquals("https://example.org/a?b=1", links.getLink(0));
        assertEquals("ann.lee@example.com", links.getLink(1));
        assertNull(links.getLink(2));
        assertEquals("ann.lee@example.com", links.getSelection(1).getChars());
        assertNull(links.getSelection(2));
        // A page without links gives null, not an empty PDFTextLink.
        assertNull(PDFTextPage.create(lines(tmp, "no link at all")).extractLinks());
    }
}
