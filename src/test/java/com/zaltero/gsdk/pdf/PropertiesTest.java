/*
 * Tests document-level properties held by PDFDocument and PDFMetadata: info text and dates, viewer
 * preferences and print settings, the catalog's page mode and its page labels. Each test sets
 * values through the library and checks which bad input is refused. It then saves and reopens
 * through Saved.reopen, so the values are read back from the written file rather than from memory.
 * The page-label test instead writes the catalog with PDFBox and reads it through the library.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PageMode;
import org.apache.pdfbox.pdmodel.common.PDPageLabelRange;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void metadataKeepsTextAndDatesWithTheirTimeZone() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        PDFMetadata meta = doc.getMetadata();
        // Keys absent from a new document read as null for both text and dates.
        assertNull(meta.getString("Title"));
        assertNull(meta.getDateTime("ModDate"));
        // Characters beyond ASCII and Latin-1 must survive the round trip unchanged.
        meta.setString("Title", "Bericht \u00fcber \u03a9");
        DateTime date = new DateTime((short) 2021, (short) 3, (short) 4, (short) 5, (short) 6, (short) 7, (short) 0);
        // The offset is stored as a separate hour and minute, here -5 and 30, which is written as
        // -05'30'.
        date.setTimeZoneHour((short) -5);
        date.setTimeZoneMinute((short) 30);
        meta.setDateTime("ModDate", date);
        DateTime bad = new DateTime();
        // Month 13 is out of range, so storing this date fails with a parameter error.
        bad.setMonth((short) 13);
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> meta.setDateTime("CreationDate", bad)));

        PDFMetadata again = Saved.reopen(doc, tmp).getMetadata();
        assertEquals("Bericht \u00fcber \u03a9", again.getString("Title"));
        // Read as text, the date is in PDF date string form: D:, then 2021 03 04, then 050607,
        // then the offset.
        assertEquals("D:20210304050607-05'30'", again.getString("ModDate"));
        DateTime read = again.getDateTime("ModDate");
        assertEquals(2021, read.getYear());
        assertEquals(4, read.getDay());
        assertEquals(5, read.getHour());
        assertEquals(7, read.getSecond());
        assertEquals(-5, read.getTimeZoneHour());
        assertEquals(30, read.getTimeZoneMinute());
        assertNull(again.getDateTime("CreationDate"));
        // A key that holds text rather than a date fails with an invalid-type error instead of
        // returning null.
        assertEquals(PDFException.ERRCODE_INVALIDTYPE, Saved.code(() -> again.getDateTime("Title")));
    }

    @Test
    public void viewerAndPrintSettingsSurviveSaving() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        // Defaults of a new document without viewer preferences: no page mode, left to right,
        // AppDefault scale, one copy, no print ranges, toolbar shown, area type 1.
        assertEquals(PDFDocument.DISPLAYMODE_USENONE, doc.getDisplayMode());
        assertEquals(PDFDocument.READDIRECT_L2R, doc.getReadingDirection());
        assertEquals("AppDefault", doc.getPrintScale());
        assertEquals(1, doc.getPrintCopies());
        assertEquals(0, doc.getPrintRanges().length);
        assertFalse(doc.getUIVisibility("HideToolbar"));
        assertEquals(1, doc.getAreaType("ViewArea"));
        assertEquals(PDFDocument.DISPLAYMODE_USENONE, doc.getNonFullScreenPageMode());

        doc.setReadingDirection(PDFDocument.READDIRECT_R2L);
        doc.setPrintScale("None");
        doc.setPrintCopies(3);
        // Print ranges are pairs of page indices, here 0..0 and 2..4; they are accepted even
        // though the document has one page.
        doc.setPrintRanges(new int[] {0, 0, 2, 4});
        doc.setUIVisibility("HideToolbar", true);
        doc.setUIVisibility("FitWindow", false);
        doc.setAreaType("PrintClip", 4);
        doc.setNonFullScreenPageMode(PDFDocument.DISPLAYMODE_USEOC);
        // Refused: a print scale that is not a known name, a pair whose first index exceeds its
        // last (3 then 1), an unknown UI key, and full screen as the non-full-screen mode.
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> doc.setPrintScale("Fit")));
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> doc.setPrintRanges(new int[] {3, 1})));
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> doc.setUIVisibility("HideEverything", true)));
        assertEquals(PDFException.ERRCODE_PARAM,
                Saved.code(() -> doc.setNonFullScreenPageMode(PDFDocument.DISPLAYMODE_FULLSCREEN)));
        assertTrue(doc.isModified());

        PDFDocument again = Saved.reopen(doc, tmp);
        assertEquals(PDFDocument.READDIRECT_R2L, again.getReadingDirection());
        assertEquals("None", again.getPrintScale());
        assertEquals(3, again.getPrintCopies());
        assertArrayEquals(new int[] {0, 0, 2, 4}, again.getPrintRanges());
        assertTrue(again.getUIVisibility("HideToolbar"));
        assertFalse(again.getUIVisibility("FitWindow"));
        assertEquals(4, again.getAreaType("PrintClip"));
        // ViewClip was never set, so after the save it still reads the default 1.
        assertEquals(1, again.getAreaType("ViewClip"));
        assertEquals(PDFDocument.DISPLAYMODE_USEOC, again.getNonFullScreenPageMode());
    }

    @Test
    public void displayModeAndPageLabelsComeFromTheCatalog() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < 5; i++) {
                pd.addPage(new PDPage());
            }
            pd.getDocumentCatalog().setPageMode(PageMode.USE_ATTACHMENTS);
            PDPageLabels labels = new PDPageLabels(pd);
            // Lower-case roman from page 0, then decimal with prefix A- from page 2, so the five
            // pages read i, ii, A-1, A-2, A-3.
            PDPageLabelRange roman = new PDPageLabelRange();
            roman.setStyle(PDPageLabelRange.STYLE_ROMAN_LOWER);
            labels.setLabelItem(0, roman);
            PDPageLabelRange appendix = new PDPageLabelRange();
            appendix.setStyle(PDPageLabelRange.STYLE_DECIMAL);
            appendix.setPrefix("A-");
            labels.setLabelItem(2, appendix);
            pd.getDocumentCatalog().setPageLabels(labels);
            pd.save(f);
        }
        // Opened through the library, then saved and reopened, so the labels are read after a
        // library round trip.
        PDFDocument doc = Saved.reopen(Saved.open(f), tmp);
        assertEquals(PDFDocument.DISPLAYMODE_USEATTACHMENTS, doc.getDisplayMode());
        assertEquals("ii", doc.pageIndexToPageLabel(1));
        assertEquals("A-3", doc.pageIndexToPageLabel(4));
        // With case sensitivity on, A-2 is found at index 3 but a-2 is not; with it off, a-2 also
        // matches index 3.
        assertEquals(3, doc.pageLabelToPageIndex(true, "A-2"));
        assertEquals(-1, doc.pageLabelToPageIndex(true, "a-2"));
        assertEquals(3, doc.pageLabelToPageIndex(false, "a-2"));
        // Index 5 is past the last of five pages and fails with a parameter error.
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> doc.pageIndexToPageLabel(5)));

        PDFDocument plain = PDFDocument.create();
        plain.createPage(0);
        // Without a label tree a page has no label and a label lookup finds nothing.
        assertNull(plain.pageIndexToPageLabel(0));
        assertEquals(-1, plain.pageLabelToPageIndex(false, "1"));
    }
}
