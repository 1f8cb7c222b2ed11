/*
 * Runs document and page JavaScript through a form action handler and records the viewer calls the
 * scripts make. Scripts are inserted, the file is reopened, the handler is set on the document's
 * handle, and initiateJavaScript must run before page scripts that use document-level functions
 * can execute. Viewer answers each alert with 4 and each response with the question plus a
 * question mark, so the recorded strings show both what a script passed and what it received.
 */
package com.zaltero.gsdk.pdf.action;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.form.FormActionHandler;
import com.zaltero.gsdk.pdf.form.PDFFormFiller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes down what scripts ask of the viewer. */
    private static class Viewer extends FormActionHandler {
        /**
         * Each call is stored as one string in call order, so a whole run compares against one
         * list.
         */
        final List<String> calls = new ArrayList<>();
        PDFDocument document;

        @Override
        public void invalidateRect(Object clientData, PDFDocument document, int pageIndex, RectF rectInPage) {
        }

        @Override
        public int alert(Object clientData, String msg, String title, int type, int icon) {
            calls.add("alert " + msg + "|" + title + "|" + type + "|" + icon);
            // Returning 4 gives scripts a known result: the open script alerts it followed by
            // numPages, giving "41" for a one-page file.
            return 4;
        }

        @Override
        public String response(Object clientData, String question, String title, String defaultValue, String label,
            boolean isPassword) {
            return question + "?";
        }

        @Override
        public void setCurrentPageIndex(Object clientData, PDFDocument document, int pageIndex) throws PDFException {
            this.document = document;
            // A negative page makes the handler throw; the page-close test expects this to surface
            // as ERRCODE_PARAM and to stop the remaining actions under that trigger.
            if (pageIndex < 0) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
            calls.add("page " + pageIndex);
        }
    }

    private File pages(int count) throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < count; i++) {
                pd.addPage(new PDPage());
            }
            pd.save(f);
        }
        return f;
    }

    @Test
    public void documentOpenScriptAlertsThroughTheHandlerAfterReopen() throws Exception {
        File f = pages(1);
        PDFDocument doc = open(f);
        doc.insertAction(PDFDocument.TRIGGER_DOC_DO, 0,
            PDFAction.createJavascriptAction("var r = app.alert({cMsg: 'hello', nType: 2});"
                + " app.alert('' + r + this.numPages);"));
        doc = reopen(doc, f);
        Viewer viewer = new Viewer();
        // The handler is registered on the reopened document's handle, since the document object
        // from before reopen is no longer used.
        PDFFormFiller.setActionHandler(doc.getHandle(), viewer);
        doc.initiateJavaScript();
        assertTrue(doc.doJavaScriptAction(PDFDocument.TRIGGER_DOC_DO));
        assertEquals(List.of("alert hello||2|0", "alert 41||0|0"), viewer.calls);
        // No WC script exists, so doJavaScriptAction returns false rather than throwing.
        assertFalse(doc.doJavaScriptAction(PDFDocument.TRIGGER_DOC_WC));
        doc.close();
    }

    @Test
    public void documentScriptsDefineWhatPageScriptsUse() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.addPage(new PDPage());
            PDJavascriptNameTreeNode scripts = new PDJavascriptNameTreeNode();
            // A script in the Names tree defines go(n), which sets pageNum and alerts the answer
            // to app.response; the page scripts added below only call it.
            scripts.setNames(Collections.singletonMap("init", new PDActionJavaScript(
                "function go(n) { this.pageNum = n; app.alert(app.response('where')); }")));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(pd.getDocumentCatalog());
            names.setJavascript(scripts);
            pd.getDocumentCatalog().setNames(names);
            pd.save(f);
        }
        PDFDocument doc = open(f);
        PDFPage second = doc.getPage(1);
        second.insertAction(PDFPage.TRIGGER_PAGE_PO, 0, PDFAction.createJavascriptAction("go(1);"));
        second.insertAction(PDFPage.TRIGGER_PAGE_PC, 0, PDFAction.createJavascriptAction("go(-1);"));
        second.insertAction(PDFPage.TRIGGER_PAGE_PC, 1, PDFAction.createJavascriptAction("app.alert('not run');"));
        doc = reopen(doc, f);
        Viewer viewer = new Viewer();
        PDFFormFiller.setActionHandler(doc.getHandle(), viewer);
        PDFPage page = doc.getPage(1);
        // Before initiateJavaScript has run, the page script fails with ERRCODE_ERROR.
        assertEquals(PDFException.ERRCODE_ERROR, code(() -> page.doJavaScriptAction(PDFPage.TRIGGER_PAGE_PO)));
        doc.initiateJavaScript();
        assertTrue(page.doJavaScriptAction(PDFPage.TRIGGER_PAGE_PO));
        // go(1) sets pageNum, which reaches the handler as page 1; then app.response('where')
        // returns "where?", which is alerted.
        assertEquals(List.of("page 1", "alert where?||0|0"), viewer.calls);
        // The handler receives the same PDFDocument instance that the test holds, not a new object
        // for the same handle.
        assertSame(doc, viewer.document);
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> page.doJavaScriptAction(PDFPage.TRIGGER_PAGE_PC)));
        // go(-1) threw, so the second PC script never alerted and the list still holds two calls.
        assertEquals(2, viewer.calls.size());
        // Page 0 has no PO script, so false is returned.
        assertFalse(doc.getPage(0).doJavaScriptAction(PDFPage.TRIGGER_PAGE_PO));
        doc.close();
    }
}
