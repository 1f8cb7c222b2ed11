/*
 * Builds annotations of many kinds on a page, sets their type-specific properties, saves and
 * reopens, and checks the values read back; some tests also parse or render the saved file with
 * PDFBox to see the written entries and appearance streams. addAnnot with -1 appends, so
 * getAnnot(null, i) after reopen finds annotations in the order they were added.
 * PDFRenderer.renderImage draws at 72 dpi with pixel rows counted from the top, so a page point
 * (x, y) on the 792-point-high pages here is pixel (x, 792 - y). The Provider class feeds icon
 * pages and a shading colour to the library, and the last test checks how they change size and
 * rendering.
 */
package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.FontManager;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.Saved;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPolygon;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSound;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotTypesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shapesKeepFillMarginsVerticesAndLineParts() throws Exception {
        PDFPage page = Fixture.newPage();
        // Annotations are appended, so the square, polygon, polyline and line read back as indexes
        // 0 to 3.
        Square square = (Square) page.addAnnot(rect(10, 10, 60, 60), Annot.TYPE_SQUARE, null, -1);
        square.setFillColor(0xFF8000);
        square.setInnerRectMargin(new float[] {1, 2, 3, 4});
        Polygon polygon = (Polygon) page.addAnnot(rect(10, 100, 60, 150), Annot.TYPE_POLYGON, null, -1);
        polygon.setVertices(new PointF[] {new PointF(10, 100), new PointF(60, 100), new PointF(35, 150)});
        polygon.setFillColor(0x0000FF);
        Polyline polyline = (Polyline) page.addAnnot(rect(70, 100, 120, 150), Annot.TYPE_POLYLINE, null, -1);
        // A new polyline has no line ending styles: null, not an empty array.
        assertNull(polyline.getLineEndingStyles());
        // Styles are stored by name: OPENARROW and CLOSEDARROW read back as "OpenArrow" and
        // "ClosedArrow".
        polyline.setLineEndingStyle(Markup.LINEENDINGSTYLE_OPENARROW, Markup.LINEENDINGSTYLE_CLOSEDARROW);
        Line line = (Line) page.addAnnot(rect(100, 280, 200, 320), Annot.TYPE_LINE, null, -1);
        // A new line starts with caption offset (0, 0).
        assertArrayEquals(new float[] {0, 0}, line.getCaptionOffset(), 0);
        line.setLinePosition(new PointF(110, 300), new PointF(190, 310));
        // A negative leader line length is kept as given (-10).
        line.setLeaderLineLength(-10);
        line.setCaptionVisibility(true);
        line.setCaptionPosition("Top");
        line.setCaptionOffset(3, 4);
        line.setIntent(Markup.INTENTNAME_LINE_DIMENSION);
        // The dimension intent is accepted for a line but a polygon rejects it with
        // ERRCODE_UNSUPPORTED.
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(() -> polygon.setIntent(Markup.INTENTNAME_LINE_DIMENSION)));

        PDFPage again = Fixture.reopen(page, 0, tmp);
        Square s = (Square) again.getAnnot(null, 0);
        assertEquals(0xFF8000, s.getFillColor());
        assertArrayEquals(new float[] {1, 2, 3, 4}, s.getInnerRectMargin(), 0);
        Polygon pg = (Polygon) again.getAnnot(null, 1);
        assertEquals(new PointF(35, 150), pg.getVertices()[2]);
        assertEquals(0x0000FF, pg.getFillColor());
        assertArrayEquals(new String[] {"OpenArrow", "ClosedArrow"},
                ((Polyline) again.getAnnot(null, 2)).getLineEndingStyles());
        Line l = (Line) again.getAnnot(null, 3);
        assertArrayEquals(new PointF[] {new PointF(110, 300), new PointF(190, 310)}, l.getLinePosition());
        assertEquals(-10, l.getLeaderLineLength(), 0);
        // Caption visibility set to true reads back through hasCaptionContents.
        assertTrue(l.hasCaptionContents());
        assertEquals("Top", l.getCaptionPosition());
        assertArrayEquals(new float[] {3, 4}, l.getCaptionOffset(), 0);
        assertEquals(Markup.INTENTNAME_LINE_DIMENSION, l.getIntent());
    }

    @Test
    public void inkListGoesThroughAPath() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage();
            pd.addPage(p);
            PDAnnotationPolygon bare = new PDAnnotationPolygon();
            bare.setRectangle(new PDRectangle(0, 0, 100, 100));
            p.getAnnotations().add(bare);
            pd.save(in);
        }
        PDFPage page = Saved.open(in).getPage(0);
        page.loadAnnots();
        // A polygon with no Vertices entry reports an empty array rather than null.
        assertEquals(0, ((Polygon) page.getAnnot(null, 0)).getVertices().length);
        PDFPath path = PDFPath.create();
        path.moveTo(new PointF(10, 10));
        path.cubicBezierTo(new PointF(10, 20), new PointF(20, 20), new PointF(20, 10));
        path.closeFigure();
        path.moveTo(new PointF(50, 50));
        path.lineTo(new PointF(60, 70));
        Ink ink = (Ink) page.addAnnot(rect(0, 0, 100, 100), Annot.TYPE_INK, null, -1);
        ink.setInkList(path);
        ink.resetAppearance();
        // 12 points is the sum of the two strokes checked below: 10 for the closed curve and 2 for
        // the line.
        assertEquals(12, ink.getInkList().countPoints());

        try (PDDocument pd = Loader.loadPDF(Saved.saveAndClose(page.getDocument(), tmp))) {
            // Index 1 is the ink annotation, since the bare polygon from the input file is index
            // 0.
            COSArray list = pd.getPage(0).getAnnotations().get(1).getCOSObject().getCOSArray(COSName.getPDFName("InkList"));
            float[] curve = ((COSArray) list.getObject(0)).toFloatArray();
            assertEquals(20, curve.length);
            // The first stroke has 10 points (20 floats): the start, the curve split into steps,
            // its end (20, 10) and the closing point (10, 10); float 9 is the y of point 4, and
            // 17.5 is the curve's height at t = 0.5 (10/8 + 3·20/8 + 3·20/8 + 10/8), so that point
            // lies at the middle of the curve.
            assertEquals(17.5f, curve[9], 0.001f);
            assertArrayEquals(new float[] {20, 10, 10, 10}, Arrays.copyOfRange(curve, 16, 20), 0.001f);
            // The open second figure keeps exactly its two given points.
            assertArrayEquals(new float[] {50, 50, 60, 70}, ((COSArray) list.getObject(1)).toFloatArray(), 0);
        }
    }

    @Test
    public void textTypesKeepIconsQuadsCaretsAndFreeTextLayout() throws Exception {
        PDFPage page = Fixture.newPage();
        // This first text annotation keeps its default look; its appearance stream is compared
        // with the customised note's after saving.
        page.addAnnot(rect(10, 700, 30, 720), Annot.TYPE_TEXT, null, -1);
        Text note = (Text) page.addAnnot(rect(40, 700, 60, 720), Annot.TYPE_TEXT, null, -1);
        // A new text annotation starts with the Note icon.
        assertEquals(Text.ICONNAME_NOTE, note.getIconName());
        note.setIconName(Text.ICONNAME_UPLEFTARROW);
        note.setOpenStatus(true);
        note.resetAppearance();
        Highlight highlight = (Highlight) page.addAnnot(rect(10, 600, 200, 640), Annot.TYPE_HIGHLIGHT, null, -1);
        Annot.QuadpointsF quad = new Annot.QuadpointsF();
        quad.x4 = 120;
        // A default QuadpointsF is kept as the first quad; only x4 of the second is set, to 120,
        // and both must survive.
        highlight.setQuadPoints(new Annot.QuadpointsF[] {new Annot.QuadpointsF(), quad});
        highlight.resetAppearance();
        Caret caret = (Caret) page.addAnnot(rect(10, 500, 30, 520), Annot.TYPE_CARET, null, -1);
        // A new caret's symbol is the name None; "P" replaces it.
        assertEquals("None", caret.getSymbol());
        caret.setSymbol("P");

        FreeText box = (FreeText) page.addAnnot(rect(100, 300, 300, 400), Annot.TYPE_FREETEXT, null, -1);
        // A new free text box reports alignment -1, and its default appearance starts with flags
        // 3, size 12 and a font.
        assertEquals(-1, box.getAlignment());
        DefaultAppearance da = box.getDefaultAppearance();
        assertEquals(3, da.flags);
        assertEquals(12, da.fontSize, 0);
        assertNotNull(da.font);
        da.font = FontManager.createStandard(FontManager.STDFONT_COURIER);
        // Flags 7 is the default 3 with the 4 bit added; flags, size, colour, matrix and font all
        // come back after reopen.
        da.flags = 7;
        da.fontSize = 9;
        da.textColor = 0xFF0000;
        da.textMatrix = new Matrix();
        // Only the translation (5, 6) is set; after reopen the y part, 6, is read from the matrix
        // values.
        da.textMatrix.setTranslate(5, 6);
        box.setDefaultAppearance(da);
        box.setFillColor(0xFFFF00);
        box.setAlignment(2);
        box.setCalloutLinePoints(new PointF(50, 200), new PointF(80, 250), new PointF(100, 250));
        box.setLineEndingStyle(Markup.LINEENDINGSTYLE_OPENARROW, Markup.LINEENDINGSTYLE_NONE);
        box.resetAppearance();

        File saved = Saved.saveAndClose(page.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            assertNotEquals(annots.get(0).getNormalAppearanceStream().getCOSObject().toTextString(),
                    annots.get(1).getNormalAppearanceStream().getCOSObject().toTextString());
        }
        PDFPage again = Saved.open(saved).getPage(0);
        again.loadAnnots();
        Text t = (Text) again.getAnnot(null, 1);
        assertEquals("UpLeftArrow", t.getIconName());
        assertTrue(t.getOpenStatus());
        Annot.QuadpointsF[] quads = ((Highlight) again.getAnnot(null, 2)).getQuadPoints();
        assertEquals(2, quads.length);
        assertEquals(120, quads[1].x4, 0);
        Caret c = (Caret) again.getAnnot(null, 3);
        assertEquals("P", c.getSymbol());
        FreeText f = (FreeText) again.getAnnot(null, 4);
        DefaultAppearance d = f.getDefaultAppearance();
        assertEquals(7, d.flags);
        assertEquals(9, d.fontSize, 0);
        assertEquals(0xFF0000, d.textColor);
        // After reopen the border colour is expected to equal the text colour 0xFF0000, although
        // this test sets no separate border colour.
        assertEquals(0xFF0000, f.getBorderColor());
        assertEquals(6, Fixture.values(d.textMatrix)[Matrix.MTRANS_Y], 0);
        assertEquals("Courier", d.font.getFaceName());
        assertEquals(0xFFFF00, f.getFillColor());
        assertEquals(2, f.getAlignment());
        assertEquals(new PointF(80, 250), f.getCalloutLinePoints()[1]);
        assertArrayEquals(new String[] {"OpenArrow", "None"}, f.getLineEndingStyles());
    }

    /**
     * Builds a solid-colour ARGB bitmap and loads it as an Image, so renders and icons can be
     * checked by one colour.
     */
    private static Image image(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return Image.load(bitmap);
    }

    /**
     * Text of an annotation's normal appearance stream, used to compare two looks or to search for
     * stamp text.
     */
    private static String look(PDAnnotation a) {
        return a.getNormalAppearanceStream().getCOSObject().toTextString();
    }

    @Test
    public void stampsAttachmentsAndSoundsShowTheirIcons() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage();
            pd.addPage(p);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("hello.txt");
            // The embedded file holds the bytes of "hello"; the paperclip annotation below reuses
            // this attachment, and the saved file is checked for these bytes.
            spec.setEmbeddedFile(new PDEmbeddedFile(pd, new ByteArrayInputStream("hello".getBytes())));
            PDAnnotationFileAttachment file = new PDAnnotationFileAttachment();
            file.setRectangle(new PDRectangle(10, 10, 20, 20));
            file.setFile(spec);
            p.getAnnotations().add(file);
            PDAnnotationSound sound = new PDAnnotationSound();
            sound.setRectangle(new PDRectangle(40, 10, 20, 20));
            // The icon is set as the raw Name entry Mic, which must read back as
            // Sound.ICONNAME_MIC.
            sound.getCOSObject().setName("Name", "Mic");
            p.getAnnotations().add(sound);
            pd.save(in);
        }
        PDFPage page = Saved.open(in).getPage(0);
        page.loadAnnots();
        assertEquals(Sound.ICONNAME_MIC, ((Sound) page.getAnnot(null, 1)).getIconName());
        // Index 2 gets a file attachment with default look and no file; the paperclip one at index
        // 3 must end up with a different appearance.
        page.addAnnot(rect(10, 100, 30, 120), Annot.TYPE_FILEATTACHMENT, null, -1);
        FileAttachment clip = (FileAttachment) page.addAnnot(rect(40, 100, 60, 120), Annot.TYPE_FILEATTACHMENT, null, -1);
        // A new file attachment annotation has no attachment (null).
        assertNull(clip.getAttachment());
        clip.setAttachment(((FileAttachment) page.getAnnot(null, 0)).getAttachment());
        clip.setIconName(FileAttachment.ICONNAME_PAPERCLIP);
        clip.resetAppearance();
        RubberStamp approved = (RubberStamp) page.addAnnot(rect(100, 300, 250, 350), Annot.TYPE_STAMP, null, -1);
        approved.setIconName(RubberStamp.ICONNAME_APPROVED);
        approved.resetAppearance();
        RubberStamp picture = (RubberStamp) page.addAnnot(rect(300, 300, 400, 400), Annot.TYPE_STAMP, null, -1);
        picture.setImage(image(4, 4, Color.GREEN), 0);
        // The stamp is moved after its image is set; the render below finds green at y 450, inside
        // the new rect (y 400 to 500).
        picture.move(rect(300, 400, 400, 500));
        picture.resetAppearance();
        File png = tmp.newFile("stamp.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        RubberStamp sized = (RubberStamp) page.addAnnot(rect(300, 600, 400, 700), Annot.TYPE_STAMP, null, -1);
        sized.setImage(Image.load(FileHandler.create(png.getPath(), FileHandler.FILEMODE_READONLY)), 1);
        // The 20 × 10 image resizes this stamp: the corner at x 300, y 700 stays and the rect
        // becomes 20 wide and 10 high.
        assertEquals(rect(300, 690, 320, 700), sized.getRect());

        File saved = Saved.saveAndClose(page.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            assertNotEquals(look(annots.get(2)), look(annots.get(3)));
            PDComplexFileSpecification spec = (PDComplexFileSpecification) ((PDAnnotationFileAttachment)
                    annots.get(3)).getFile();
            assertEquals("hello", new String(spec.getEmbeddedFile().toByteArray()));
            // Index 4 is the approved stamp, whose appearance stream contains the text APPROVED.
            assertTrue(look(annots.get(4)).contains("APPROVED"));
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            // Point (350, 450) lies inside the moved picture stamp, so its pixel must be pure
            // green.
            assertEquals(0x00FF00, shown.getRGB(350, 792 - 450) & 0xFFFFFF);
        }
        PDFPage again = Saved.open(saved).getPage(0);
        again.loadAnnots();
        assertEquals("Paperclip", ((FileAttachment) again.getAnnot(null, 3)).getIconName());
        assertEquals("Approved", ((RubberStamp) again.getAnnot(null, 4)).getIconName());
    }

    @Test
    public void widgetsScreensAndLinksKeepTheirLooks() throws Exception {
        PDFPage page = Fixture.newPage();
        Widget widget = (Widget) page.addAnnot(rect(100, 100, 200, 150), Annot.TYPE_WIDGET, null, -1);
        Link link = (Link) page.addAnnot(rect(100, 300, 200, 320), Annot.TYPE_LINK, null, -1);
        // Before any MK entry is set, has and get report absence with false or null, and removing
        // a missing entry returns false.
        assertFalse(widget.hasMKEntry(Annot.MKENTRY_BORDERCOLOR));
        assertNull(widget.getIconFit());
        assertNull(widget.getMKIconBitmap(Annot.MKENTRY_NORMALICON));
        assertFalse(widget.removeMKEntry(Annot.MKENTRY_ROLLOVERCAPTION));
        widget.setMKColor(Annot.MKENTRY_BORDERCOLOR, 0xFF0000);
        widget.setMKColor(Annot.MKENTRY_BACKGROUNDCOLOR, 0x00FF00);
        // Rotation -90 reads back as 270 after reopen, and removeMKEntry then clears it.
        widget.setMKRotation(-90);
        widget.setMKCaption(Annot.MKENTRY_NORMALCAPTION, "Go");
        widget.setHighLightingMode(Annot.HIGHLIGHTINGMODE_TOGGLE);
        Widget.AnnotIconFit fit = new Widget.AnnotIconFit();
        fit.flags = Widget.AnnotIconFit.FLAG_SCALEWAY | Widget.AnnotIconFit.FLAG_POSITION;
        fit.scaleWay = Widget.AnnotIconFit.SCALEWAY_BIGGER;
        fit.left = 0.25f;
        fit.bottom = 0.75f;
        widget.setIconFit(fit);
        widget.setMKIconImage(Annot.MKENTRY_NORMALICON, image(3, 2, Color.BLUE));
        Bitmap icon = widget.getMKIconBitmap(Annot.MKENTRY_NORMALICON);
        // The 3 × 2 icon reads back blue straight away, before saving, and again at pixel (2, 0)
        // after reopen.
        assertEquals(Color.BLUE, icon.getPixel(1, 1));
        widget.resetAppearance();
        // A new link starts in invert highlighting mode and with no quad points.
        assertEquals(Annot.HIGHLIGHTINGMODE_INVERT, link.getHighlightingMode());
        assertNull(link.getQuadPoints());
        link.setHighLightingMode(Annot.HIGHLIGHTINGMODE_OUTLINE);

        File saved = Saved.saveAndClose(page.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            // Point (104, 125) lies inside the widget rect and shows the green background; point
            // (120, 145) shows the blue icon.
            assertEquals(0x00FF00, shown.getRGB(104, 792 - 125) & 0xFFFFFF);
            assertEquals(0x0000FF, shown.getRGB(120, 792 - 145) & 0xFFFFFF);
        }
        PDFPage again = Saved.open(saved).getPage(0);
        again.loadAnnots();
        Widget w = (Widget) again.getAnnot(null, 0);
        assertEquals(0xFF0000, w.getMKColor(Annot.MKENTRY_BORDERCOLOR));
        assertEquals(270, w.getMKRotation());
        assertTrue(w.removeMKEntry(Annot.MKENTRY_ROTATION));
        assertFalse(w.hasMKEntry(Annot.MKENTRY_ROTATION));
        assertEquals("Go", w.getMKCaption(Annot.MKENTRY_NORMALCAPTION));
        assertEquals(Annot.HIGHLIGHTINGMODE_TOGGLE, w.getHighlightingMode());
        Widget.AnnotIconFit f = w.getIconFit();
        assertEquals(fit.flags, f.flags);
        assertEquals(Widget.AnnotIconFit.SCALEWAY_BIGGER, f.scaleWay);
        assertArrayEquals(new float[] {0.25f, 0.75f}, new float[] {f.left, f.bottom}, 0);
        assertEquals(Color.BLUE, w.getMKIconBitmap(Annot.MKENTRY_NORMALICON).getPixel(2, 0));
        assertEquals(Annot.HIGHLIGHTINGMODE_OUTLINE, ((Link) again.getAnnot(null, 1)).getHighlightingMode());
    }

    /** Draws Text "Note" icons from a page, in the colour it is asked to shade with; the calls it gets. */
    static class Provider extends AnnotIconProvider {
        /**
         * hasIcon queries are recorded as "type icon" and releases as "release" plus the client
         * data, in call order.
         */
        final List<String> calls = new ArrayList<>();
        PDFPage icon;

        @Override
        public void release(Object obj) {
            calls.add("release " + obj);
        }

        @Override
        public String getProviderIDName(Object obj) {
            return "test";
        }

        @Override
        public int getProviderVersion(Object obj) {
            return 1;
        }

        @Override
        public boolean hasIcon(Object obj, String annotType, String iconName) {
            calls.add(annotType + " " + iconName);
            // Only the Note icon is supplied, and only once an icon page is set; every other name
            // gets false, and the stamp below is expected to draw its own FINAL text.
            return icon != null && "Note".equals(iconName);
        }

        @Override
        public boolean canChangeColor(Object obj, String annotType, String iconName) {
            return true;
        }

        @Override
        public PDFPage getIcon(Object obj, String annotType, String iconName, long crHint) {
            return icon;
        }

        @Override
        public ShadingColor setShadingColor(Object obj, String annotType, String iconName, long color, int colorType) {
            ShadingColor shading = new ShadingColor();
            // Whatever colour is asked for, red is returned, which the render checks to prove the
            // shading was applied to the icon.
            shading.firstColor = 0xFF0000;
            return shading;
        }

        @Override
        public SizeF getDisplaySize(Object obj, String annotType, String iconName) {
            // 30 × 30 is the size a text note takes once this provider supplies its icon.
            SizeF size = new SizeF();
            size.setWidth(30);
            size.setHeight(30);
            return size;
        }
    }

    @Test
    public void providerIconsBecomeTheAppearanceOfIconTypes() throws Exception {
        File iconFile = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            // A 10 × 10 page filled with the default black serves as the icon, so red in the
            // render can only come from the shading colour.
            PDPage p = new PDPage(new PDRectangle(10, 10));
            pd.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(pd, p)) {
                cs.addRect(0, 0, 10, 10);
                cs.fill();
            }
            pd.save(iconFile);
        }
        Provider provider = new Provider();
        // The client data "first" is what release later receives when this provider is replaced.
        provider.clientData = "first";
        provider.icon = Saved.open(iconFile).getPage(0);
        Annot.setIconProvider(provider);
        PDFPage page = Fixture.newPage();
        Text note = (Text) page.addAnnot(rect(100, 100, 120, 120), Annot.TYPE_TEXT, null, -1);
        // With a provider icon the note is resized to the 30 × 30 display size, keeping the corner
        // at x 100, y 120.
        assertEquals(rect(100, 90, 130, 120), note.getRect());
        RubberStamp stamp = (RubberStamp) page.addAnnot(rect(200, 100, 300, 150), Annot.TYPE_STAMP, null, -1);
        stamp.setIconName(RubberStamp.ICONNAME_FINAL);
        stamp.resetAppearance();
        // The stamp's Final icon is asked for even though the provider has none.
        assertTrue(provider.calls.contains("Stamp Final"));

        Provider next = new Provider();
        // Installing a new provider releases the old one with its client data, "first".
        Annot.setIconProvider(next);
        assertTrue(provider.calls.contains("release first"));
        stamp.resetAppearance();
        // Only the new provider is asked on the next reset; its icon is null, so it answers false.
        assertEquals(List.of("Stamp Final"), next.calls);

        try (PDDocument pd = Loader.loadPDF(Saved.saveAndClose(page.getDocument(), tmp))) {
            BufferedImage shown = new PDFRenderer(pd).renderImage(0);
            // Point (105, 95) lies in the resized note (y 90 to 120) but outside its original rect
            // (y 100 to 120), so red there shows the 30 × 30 icon shaded red.
            assertEquals(0xFF0000, shown.getRGB(105, 792 - 95) & 0xFFFFFF);
            assertTrue(pd.getPage(0).getAnnotations().get(1).getNormalAppearanceStream().getCOSObject()
                    .toTextString().contains("FINAL"));
        }
    }
}
