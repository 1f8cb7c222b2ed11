/*
 * Tests how PDFPage reads and edits page geometry, moves within its document, maps between page
 * and device coordinates, parses and measures its content, and flattens annotations and form
 * fields, and how PDFDocument imports pages. Input files are built directly with PDFBox and opened
 * through the Saved helpers. Results are checked through the library's own getters or by reloading
 * the saved bytes with PDFBox. Rendering checks borrow RenderTest's sample page, its 400 x 200
 * render at two pixels a point and its four probe colours.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.form.PDFFormField;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * A fresh folder for each test; pages() and the sample files write here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Pages of the given widths, 100 high, each with a red rectangle (20..60, 10..40). */
    private File pages(int... widths) throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            for (int w : widths) {
                PDPage page = new PDPage(new PDRectangle(w, 100));
                pd.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                    // Every page gets the same content, so the tests tell pages apart only by
                    // their width.
                    cs.setNonStrokingColor(1f, 0f, 0f);
                    cs.addRect(20, 10, 40, 30);
                    cs.fill();
                }
            }
            pd.save(f);
        }
        return f;
    }

    /**
     * Compares edge by edge within delta, since RectF.equals has no tolerance; the expected
     * rectangle's text labels a failure.
     */
    private static void assertRect(RectF expected, RectF actual, float delta) {
        assertEquals(expected.toString(), expected.left, actual.left, delta);
        assertEquals(expected.toString(), expected.top, actual.top, delta);
        assertEquals(expected.toString(), expected.right, actual.right, delta);
        assertEquals(expected.toString(), expected.bottom, actual.bottom, delta);
    }

    @Test
    public void readsAndWritesGeometry() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            // Crop box lower-left (10, 10), 180 x 80, so it spans 10..190 by 10..90 inside the 200
            // x 100 media box.
            page.setCropBox(new PDRectangle(10, 10, 180, 80));
            page.setRotation(90);
            pd.addPage(page);
            pd.save(f);
        }
        PDFDocument doc = open(f);
        PDFPage page = doc.getPage(0);
        // The reported size is the crop box's 180 x 80, not the media box's, and the 90 degree
        // rotation does not swap width and height.
        assertEquals(180, page.getSize().getWidth(), 0);
        assertEquals(80, page.getSize().getHeight(), 0);
        assertEquals(PDFPage.ROTATION_90, page.getRotation());
        // Boxes come back in page space as (left, top, right, bottom) with top above bottom, so
        // the 200 x 100 media box reads (0, 100, 200, 0).
        assertRect(new RectF(0, 100, 200, 0), page.getBox(PDFPage.BOX_MEDIABOX), 0);
        // A trim box the page does not hold is its crop box.
        assertRect(new RectF(10, 90, 190, 10), page.getBox(PDFPage.BOX_TRIMBOX), 0);

        // The art box is given with top 80 and bottom 30, so PDFBox later reads it as lower-left
        // (20, 30), 40 wide and 50 high.
        page.setBox(PDFPage.BOX_ARTBOX, new RectF(20, 80, 60, 30));
        page.setRotation(PDFPage.ROTATION_180);
        page.setSize(300, 400);
        assertEquals(300, page.getSize().getWidth(), 0);
        assertTrue(doc.isModified());

        // Reloading with PDFBox checks what was written to the file: rotation 180, a 300 x 400
        // media box and the art box in PDF's lower-left plus size form.
        PDPage saved = Loader.loadPDF(save(doc, tmp)).getPage(0);
        assertEquals(180, saved.getRotation());
        assertEquals(new PDRectangle(300, 400).toString(), saved.getMediaBox().toString());
        assertEquals(new PDRectangle(20, 30, 40, 50).toString(), saved.getArtBox().toString());
    }

    @Test
    public void setIndexMovesThePage() throws Exception {
        PDFDocument doc = open(pages(101, 102, 103));
        PDFPage first = doc.getPage(0);
        // Moving index 0 to 2 shifts the others down to 102, 103, 101, and the same PDFPage object
        // is then found at index 2.
        first.setIndex(2);
        assertSame(first, doc.getPage(2));
        assertEquals(102, doc.getPage(0).getSize().getWidth(), 0);
        assertEquals(103, doc.getPage(1).getSize().getWidth(), 0);
        // The 103 page moves to the front, giving 103, 102, 101.
        doc.getPage(1).setIndex(0);
        assertEquals(103, doc.getPage(0).getSize().getWidth(), 0);
        // With three pages the valid indices are 0..2, so 3 fails with a parameter error and
        // leaves the order as it was.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> first.setIndex(3)));
        assertSame(first, doc.getPage(2));
    }

    @Test
    public void matricesMapPageAndDevice() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            page.setRotation(90);
            pd.addPage(page);
            pd.save(f);
        }
        PDFPage page = open(f).getPage(0);
        // The page is shown turned a quarter clockwise: its top-left corner goes to the top-right.
        float[] p = {0, 100, 200, 0};
        // Display area from (10, 20), 100 wide and 200 high: page top-left (0, 100) lands at (110,
        // 20) and bottom-right (200, 0) at (10, 220).
        page.getDisplayMatrix(10, 20, 100, 200, PDFPage.ROTATION_0).mapPoints(p);
        assertArrayEquals(new float[] {110, 20, 10, 220}, p, 0.001f);
        p = new float[] {0, 100};
        // A further quarter turn on top of the page's own 90 makes a half turn, so top-left (0,
        // 100) lands at the area's bottom-right (200, 100).
        page.getDisplayMatrix(0, 0, 200, 100, PDFPage.ROTATION_90).mapPoints(p);
        assertArrayEquals(new float[] {200, 100}, p, 0.001f);

        RectF box = new RectF(0, 100, 200, 0);
        // This mapping takes the given box to the device rectangle without the page's own
        // rotation: (0, 100) goes to (0, 0) and (200, 0) to (400, 200), two pixels a point.
        Matrix toDevice = page.transformPageToDevice(box, new Rect(0, 0, 400, 200), PDFPage.ROTATION_0);
        p = new float[] {0, 100, 200, 0};
        toDevice.mapPoints(p);
        assertArrayEquals(new float[] {0, 0, 400, 200}, p, 0.001f);
        // The reverse direction with a 270 turn: device (0, 0) goes back to page (200, 100) and
        // (200, 400) to (0, 0).
        Matrix toPage = page.transformDeviceToPage(new Rect(0, 0, 200, 400), box, PDFPage.ROTATION_270);
        p = new float[] {0, 0, 200, 400};
        toPage.mapPoints(p);
        assertArrayEquals(new float[] {200, 100, 0, 0}, p, 0.001f);
        // A box with neither width nor height has no mapping and is refused as a parameter error.
        assertEquals(PDFException.ERRCODE_PARAM,
                code(() -> page.transformPageToDevice(new RectF(5, 5, 5, 5), new Rect(0, 0, 9, 9), 0)));
    }

    @Test
    public void parsesAndMeasuresTheContent() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                // A white rectangle covering most of the page lies under a blue one, so the two
                // bounding-box modes give different answers.
                cs.setNonStrokingColor(1f, 1f, 1f);
                cs.addRect(10, 10, 180, 80);
                cs.fill();
                cs.setNonStrokingColor(0f, 0f, 1f);
                cs.addRect(50, 20, 30, 40);
                cs.fill();
            }
            // The second page has no content stream and gives the empty case.
            pd.addPage(new PDPage());
            pd.save(f);
        }
        PDFDocument doc = open(f);
        PDFPage page = doc.getPage(0);
        // A freshly loaded page is not parsed until a parse progress has run to its end.
        assertFalse(page.isParsed());
        Progress parse = page.startParse(PDFPage.PARSEFLAG_NORMAL);
        // continueProgress(0) runs the parse to completion in one call here; the finished progress
        // is then released.
        assertEquals(Progress.FINISHED, parse.continueProgress(0));
        parse.release();
        assertTrue(page.isParsed());
        // Starting a parse on a page already parsed returns a progress that is already at 100
        // percent.
        assertEquals(100, page.startParse(PDFPage.PARSEFLAG_NORMAL).getPercent());

        // The contents bounding box covers every drawn object, here the white 10..190 by 10..90
        // rectangle; delta 0.5 allows for rounding.
        assertRect(new RectF(10, 90, 190, 10), page.calcContentBBox(PDFPage.MARGIN_CONTENTSBBOX), 0.5f);
        // Margin detection leaves out the white.
        assertRect(new RectF(50, 60, 80, 20), page.calcContentBBox(PDFPage.MARGIN_DETECTION), 0.5f);
        // A page with no content yields an empty RectF.
        assertRect(new RectF(), doc.getPage(1).calcContentBBox(PDFPage.MARGIN_CONTENTSBBOX), 0);
    }

    @Test
    public void flattenTurnsAnnotationsAndFieldsIntoContent() throws Exception {
        File f = RenderTest.sample(tmp.newFile(), 0);
        try (PDDocument pd = Loader.loadPDF(f)) {
            // A second square that is not printable: flattening for print keeps it.
            PDAnnotationSquare screenOnly = new PDAnnotationSquare();
            // A black square at 70..110 by 60..90, clear of the four probe points that colours()
            // reads.
            RenderTest.box(pd, pd.getPage(0), screenOnly, 70, 60, 0, 0, 0);
            screenOnly.setPrinted(false);
            pd.save(f);
        }
        PDFPage page = RenderTest.open(f);
        // Flattening for print with form controls excluded turns only the printable square into
        // content; render flag 0 draws no annotations, so the square shows blue while the text
        // field's spot stays gray.
        page.flatten(PDFPage.FLATTENFLAG_PRINT | PDFPage.FLATTENFLAG_NOFORMCONTROL);
        int[] square = RenderTest.colours(RenderTest.render(page, 0));
        assertEquals(RenderTest.BLUE, square[1]);
        assertEquals(RenderTest.GRAY, square[2]);
        // A second flatten that excludes annotations turns the text and signature widgets into
        // content and drops their fields, leaving the non-printable square as the only annotation.
        page.flatten(PDFPage.FLATTENFLAG_NOANNOT);

        try (PDDocument saved = Loader.loadPDF(save(page.getDocument(), tmp))) {
            PDPage p = saved.getPage(0);
            assertEquals(1, p.getAnnotations().size());
            assertEquals(0, saved.getDocumentCatalog().getAcroForm().getFields().size());
        }
        // Flag 0 again draws no annotations, so all four colours now come from page content.
        int[] all = RenderTest.colours(RenderTest.render(page, 0));
        assertArrayEquals(new int[] {RenderTest.RED, RenderTest.BLUE, RenderTest.GREEN, RenderTest.YELLOW}, all);
    }

    @Test
    public void flatteningOnePageLeavesTheFieldsWidgetsOnOtherPages() throws Exception {
        PDFDocument doc = PDFDocument.create();
        PDFForm form = doc.createForm();
        for (int i = 0; i < 2; i++) {
            // Each of the two new pages gets a widget of the one text field named t, at the same
            // rectangle.
            form.addField(doc.createPage(i), new PDFFormField("t", PDFFormField.TYPE_TEXTFIELD), new RectF(10, 40, 60, 20));
        }
        // Flattening page 0 must take only that page's widget; the field and its widget on page 1
        // have to survive the save.
        doc.getPage(0).flatten(PDFPage.FLATTENFLAG_DISPLAY);
        PDFDocument back = Saved.reopen(doc, tmp);
        for (int i = 0; i < 2; i++) {
            back.getPage(i).loadAnnots();
            // Page 0 is left with 0 annotations and page 1 with 1, matching the loop index.
            assertEquals(i, back.getPage(i).countAnnots(null));
        }
        assertEquals(1, back.loadForm().getField("t", 0).countControls(back.getPage(1)));
    }

    @Test
    public void importsPagesAtTheIndex() throws Exception {
        PDFDocument dst = open(pages(201, 202));
        PDFDocument src = open(pages(101, 102, 103));
        // The array holds (start, count) pairs: start 0 count 1 and start 2 count 1 insert source
        // pages 101 and 103 before destination index 1.
        Progress progress = PDFDocument.startImportPages(dst, 1, src, new int[] {0, 1, 2, 1}, null);
        assertEquals(Progress.FINISHED, progress.continueProgress(0));
        // Start 2 with count 2 would need source pages 2 and 3, but the source has three pages, so
        // the call fails with a parameter error.
        assertEquals(PDFException.ERRCODE_PARAM,
                code(() -> PDFDocument.startImportPages(dst, 0, src, new int[] {2, 2}, null)));
        // An empty source document has nothing to import and yields no progress.
        assertNull(PDFDocument.startImportPages(dst, 0, PDFDocument.create(), null, null));
        PDFDocument annotated = open(RenderTest.sample(tmp.newFile(), 0));
        // Index 4 equals the destination's page count after the first import, so the annotated
        // sample page is appended; null ranges take every page.
        PDFDocument.startImportPages(dst, 4, annotated, null, null);
        // The sources are closed before saving, so the imported pages must not depend on them.
        src.close();
        annotated.close();

        File f = save(dst, tmp);
        PDFDocument again = open(f);
        float[] widths = new float[again.countPages()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = again.getPage(i).getSize().getWidth();
        }
        // Expected order: 201, then the imported 101 and 103, then 202, then the 200-wide sample
        // page.
        assertArrayEquals(new float[] {201, 101, 103, 202, 200}, widths, 0);
        assertEquals(RenderTest.RED, RenderTest.colours(RenderTest.render(again.getPage(2), 0))[0]);
        // The imported sample keeps its square and both field widgets, which draw when the
        // annotation flag is set.
        assertArrayEquals(new int[] {RenderTest.RED, RenderTest.BLUE, RenderTest.GREEN, RenderTest.YELLOW},
                RenderTest.colours(RenderTest.render(again.getPage(4), RenderContext.FLAG_ANNOT)));
        try (PDDocument pd = Loader.loadPDF(f)) {
            PDPage last = pd.getPage(4);
            // The imported annotation's page reference points at its new page object in the
            // destination.
            assertSame(last.getCOSObject(), last.getAnnotations().get(0).getPage().getCOSObject());
        }
    }

    @Test
    public void importWithLayerPutsEachPageInTheGroup() throws Exception {
        PDFDocument dst = open(pages(201));
        // Both source pages go in at index 0 inside a layer named Imported, which puts the 201
        // page at index 2.
        PDFDocument.startImportPages(dst, 0, open(pages(101, 102)), null, "Imported");
        File f = save(dst, tmp);
        try (PDDocument pd = Loader.loadPDF(f)) {
            PDOptionalContentProperties layers = pd.getDocumentCatalog().getOCProperties();
            assertArrayEquals(new String[] {"Imported"}, layers.getGroupNames());
            PDOptionalContentGroup group = layers.getGroup("Imported");
            for (int i = 0; i < 2; i++) {
                PDPage page = pd.getPage(i);
                // Each imported page's content opens a marked-content section: tokens 0 to 2 are
                // /OC, the property name and BDC.
                List<Object> tokens = new PDFStreamParser(page).parse();
                assertEquals("BDC", ((Operator) tokens.get(2)).getName());
                // The property name resolves in the page resources to the single optional content
                // group.
                assertEquals(group.getCOSObject(),
                        page.getResources().getProperties((COSName) tokens.get(1)).getCOSObject());
            }
            // With the group switched off in the file, a render shows whether all the imported
            // drawing lies inside that section.
            layers.setGroupEnabled("Imported", false);
            pd.save(f);
        }
        // With the layer off the imported page draws nothing.
        PDFDocument off = open(f);
        // The imported page leaves the gray background at the red probe point, while the 201 page,
        // never imported, still shows red.
        assertEquals(RenderTest.GRAY, RenderTest.colours(RenderTest.render(off.getPage(0), 0))[0]);
        assertEquals(RenderTest.RED, RenderTest.colours(RenderTest.render(off.getPage(2), 0))[0]);
    }
}
