/*
 * Exercises the action API of documents, pages and annotations: actions are created, inserted
 * under a trigger, saved, reopened and read back, and the written file is also parsed with PDFBox
 * to see the dictionaries. Actions under one trigger form an indexed list that insertAction,
 * setAction, removeAction and removeAllActions edit in place; absent indexes are reported by false
 * or null, while reused or released actions raise ERRCODE_PARAM. Several tests start from input(),
 * whose import-data action supplies the attachment that the embedded goto, submit and import
 * actions reuse. A chain of Next entries read from a file is flattened depth-first into the same
 * list.
 */
package com.zaltero.gsdk.pdf.action;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.reopen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.annots.Link;
import com.zaltero.gsdk.pdf.annots.Widget;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionImportData;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDDocumentCatalogAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three pages; before printing, an import-data action of the file data.fdf. */
    private File input() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                pd.addPage(new PDPage());
            }
            // Only the file name data.fdf is set, with no embedded data; the PDFBox check at the
            // end of the first test looks for exactly this string in the F entry of each action
            // built from this specification.
            PDActionImportData importData = new PDActionImportData();
            importData.setFile(new PDComplexFileSpecification());
            importData.getFile().setFile("data.fdf");
            PDDocumentCatalogAdditionalActions aa = pd.getDocumentCatalog().getActions();
            aa.setWP(importData);
            pd.save(f);
        }
        return f;
    }

    private static PDFAttachment attachment(PDFDocument doc) throws PDFException {
        // Index 0 under TRIGGER_DOC_WP is the import-data action written by input(), so the cast
        // holds only for documents built by input().
        return ((PDFImportDataAction) doc.getAction(PDFDocument.TRIGGER_DOC_WP, 0)).getAttachment();
    }

    @Test
    public void everyKindKeepsWhatItWasGivenAfterSaveAndReopen() throws Exception {
        File f = input();
        PDFDocument doc = open(f);
        PDFAttachment file = attachment(doc);
        // Going by the getters checked after reopen, the third and fourth arguments are
        // destination and annotation names and the last two are page and annotation indexes; -1 is
        // kept as given, and the second target, linked as the first one's next, ends the chain.
        PDFEmbeddedGotoActionTarget target = PDFEmbeddedGotoActionTarget.create("C", null, null, "note", -1, -1);
        target.setNextTarget(PDFEmbeddedGotoActionTarget.create("P", null, "intro", null, 1, 4));
        // Array positions are the indexes checked after reopen; positions 2, 9 and 10 (embedded
        // goto, submit, import) are the ones that reuse the data.fdf specification.
        PDFAction[] made = {
            PDFAction.createRemoteGotoAction("other.pdf",
                PDFDestination.create(4, PDFDestination.ZOOM_FITWIDTH, new float[] {50})),
            PDFAction.createRemoteGotoAction("other.pdf", "chapter"),
            PDFAction.createEmbeddedGotoAction(target, file, "inner", true),
            PDFAction.createLaunchAction("app.exe", "C:\\work", "open", "-x", true),
            PDFAction.createURIAction("https://example.com/a", true),
            PDFAction.createJavascriptAction("app.beep(0);"),
            PDFAction.createNamedAction("NextPage"),
            PDFAction.createHideAction(new String[] {"a", "b"}, false),
            PDFAction.createResetFormAction(1, new String[] {"a"}),
            PDFAction.createSubmitFormAction(4, new String[] {"a", "b"}, file),
            PDFAction.createImportDataAction(file),
        };
        for (int i = 0; i < made.length; i++) {
            // Inserting at index i appends, because the WC list holds exactly i actions at that
            // moment.
            doc.insertAction(PDFDocument.TRIGGER_DOC_WC, i, made[i]);
        }
        // Everything below reads from the reopened document, so each check covers both writing and
        // parsing.
        doc = reopen(doc, f);

        PDFRemoteGotoAction remote = (PDFRemoteGotoAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 0);
        assertEquals("other.pdf", remote.getFileName());
        assertEquals(4, remote.getDestination().getPageIndex());
        // Page index 4 lies beyond this three-page document, which a remote target allows, and the
        // single FITWIDTH parameter 50 must survive unchanged.
        assertArrayEquals(new float[] {50}, remote.getDestination().getParams(), 0);
        assertEquals("chapter", ((PDFRemoteGotoAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 1)).getDestName());

        PDFEmbeddedGotoAction embedded = (PDFEmbeddedGotoAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 2);
        assertEquals("inner", embedded.getDestName());
        // The destination name and new-window flag belong to the action itself, while the
        // relationship, names and indexes live in its target chain.
        assertTrue(embedded.isNewWindow());
        assertNotNull(embedded.getAttachment());
        PDFEmbeddedGotoActionTarget first = embedded.getTarget();
        assertEquals("C", first.getRelationship());
        assertEquals("note", first.getAnnotName());
        assertEquals(-1, first.getPageIndex());
        PDFEmbeddedGotoActionTarget next = first.getNextTarget();
        assertEquals("intro", next.getDestName());
        assertEquals(4, next.getAnnotIndex());
        assertNull(next.getNextTarget());

        PDFLaunchAction launch = (PDFLaunchAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 3);
        assertEquals("app.exe", launch.getFileName());
        assertEquals("C:\\work", launch.getDefaultPath());
        assertEquals("open", launch.getOperation());
        assertEquals("-x", launch.getParameters());
        assertTrue(launch.isNewWindow());
        PDFURIAction uri = (PDFURIAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 4);
        assertEquals("https://example.com/a", uri.getURL());
        // The second argument given to createURIAction comes back through isMapMousePos.
        assertTrue(uri.isMapMousePos());
        PDFJavascriptAction js = (PDFJavascriptAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 5);
        assertEquals("app.beep(0);", js.getJavascript());
        assertEquals("NextPage", ((PDFNamedAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 6)).getName());
        PDFHideAction hide = (PDFHideAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 7);
        assertArrayEquals(new String[] {"a", "b"}, hide.getFields());
        assertFalse(hide.isHide());
        PDFResetFormAction reset = (PDFResetFormAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 8);
        // Flags 1 given at creation must read back unchanged.
        assertEquals(1, reset.getFlags());
        assertArrayEquals(new String[] {"a"}, reset.getFields());
        PDFSubmitFormAction submit = (PDFSubmitFormAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 9);
        // Flags 4 given to createSubmitFormAction read back as FLAGS_EXPORTFORMAT, so that
        // constant equals 4.
        assertEquals(PDFSubmitFormAction.FLAGS_EXPORTFORMAT, submit.getFlags());
        assertArrayEquals(new String[] {"a", "b"}, submit.getFields());
        assertNotNull(submit.getAttachment());
        PDFImportDataAction importData = (PDFImportDataAction) doc.getAction(PDFDocument.TRIGGER_DOC_WC, 10);
        assertEquals(PDFAction.TYPE_IMPORTDATA, importData.getType());
        assertNotNull(importData.getAttachment());
        doc.close();
        // PDFBox shows how the list is stored: the WC entry of the catalog's AA dictionary holds
        // the first action, and getCOSDictionary(NEXT) finds each further one, so Next is written
        // as a single dictionary per action rather than an array.
        try (PDDocument pd = Loader.loadPDF(f)) {
            COSDictionary action = pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.AA)
                .getCOSDictionary(COSName.getPDFName("WC"));
            int i = 0;
            for (; action != null; i++, action = action.getCOSDictionary(COSName.NEXT)) {
                COSDictionary spec = action.getCOSDictionary(COSName.F);
                // For actions 2, 9 and 10 the F entry must be a dictionary naming data.fdf; for
                // every other action this must be false (remote goto and launch keep their F as a
                // plain string, which getCOSDictionary does not return).
                assertEquals(i == 2 || i >= 9, spec != null && "data.fdf".equals(spec.getString(COSName.F)));
            }
            // Walking the chain must visit all 11 actions, so none was lost or duplicated when
            // written.
            assertEquals(made.length, i);
        }
    }

    @Test
    public void goToMadeBeforeItsDocumentKeepsPageAndZoomOfEveryMode() throws Exception {
        // params is indexed by zoom mode minus one; null entries are modes created without
        // parameters, which read back as an empty array.
        float[][] params = {{10, 20, 1.5f}, null, {30}, {40}, {1, 2, 3, 4}, null, {50}, {60}};
        File f = input();
        PDFDocument doc = open(f);
        PDFPage page = doc.getPage(0);
        for (int mode = 1; mode <= 8; mode++) {
            // mode % 3 spreads the targets over pages 0 to 2 (mode 1 gives page 1, mode 3 gives
            // page 0), and the destination reports that index even before the action is inserted
            // into any document.
            PDFAction go = PDFAction.createGotoAction(PDFDestination.create(mode % 3, mode, params[mode - 1]));
            assertEquals(mode % 3, ((PDFGotoAction) go).getDestination().getPageIndex());
            page.insertAction(PDFPage.TRIGGER_PAGE_PO, mode - 1, go);
        }
        doc = reopen(doc, f);
        page = doc.getPage(0);
        // All eight actions sit under one page trigger, in insertion order.
        assertEquals(8, page.countActions(PDFPage.TRIGGER_PAGE_PO));
        for (int mode = 1; mode <= 8; mode++) {
            PDFDestination dest = ((PDFGotoAction) page.getAction(PDFPage.TRIGGER_PAGE_PO, mode - 1)).getDestination();
            assertEquals(mode % 3, dest.getPageIndex());
            assertEquals(mode, dest.getZoomMode());
            assertArrayEquals(params[mode - 1] == null ? new float[0] : params[mode - 1], dest.getParams(), 0.001f);
        }
        doc.close();
        try (PDDocument pd = Loader.loadPDF(f)) {
            // The action at index 0 was made with mode 1 and targets page 1; PDFBox finds that
            // page's own dictionary as the first element of D, so the destination is written as a
            // page reference, not as a bare number.
            COSDictionary open = pd.getPage(0).getCOSObject().getCOSDictionary(COSName.AA).getCOSDictionary(COSName.O);
            assertSame(pd.getPage(1).getCOSObject(), ((COSArray) open.getDictionaryObject(COSName.D)).getObject(0));
        }
    }

    @Test
    public void listsEditInPlaceAndReportWhatIsNotThere() throws Exception {
        File f = input();
        PDFDocument doc = open(f);
        int ds = PDFDocument.TRIGGER_DOC_DS;
        PDFAction named = PDFAction.createNamedAction("FirstPage");
        // Starting from an empty DS list: u1 goes to 0, then named at 0 pushes u1 to 1, and index
        // 99 past the end appends u2, giving [named, u1, u2].
        doc.insertAction(ds, 0, PDFAction.createURIAction("u1", false));
        doc.insertAction(ds, 0, named);
        doc.insertAction(ds, 99, PDFAction.createURIAction("u2", false));
        // Inserting an action object that is already in the list is rejected with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> doc.insertAction(ds, 1, named)));
        // setAction replaces u1 in place; index 3 in a three-item list is out of range, so set and
        // remove return false and get returns null instead of throwing.
        assertTrue(doc.setAction(ds, 1, PDFAction.createJavascriptAction("1")));
        assertFalse(doc.setAction(ds, 3, PDFAction.createNamedAction("LastPage")));
        assertNull(doc.getAction(ds, 3));
        assertFalse(doc.removeAction(ds, 3));
        // removeAllActions on an empty trigger list reports false.
        assertFalse(doc.removeAllActions(PDFDocument.TRIGGER_DOC_DP));
        PDFAction released = PDFAction.createNamedAction("x");
        released.release();
        // A released action can no longer be inserted; this is a parameter error too.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> doc.insertAction(ds, 0, released)));
        PDFDocument again = reopen(doc, f);
        // Only the successful edits reach the file: named, the JavaScript that replaced u1, and
        // u2.
        assertEquals(3, again.countActions(ds));
        assertEquals(PDFAction.TYPE_NAMED, again.getAction(ds, 0).getType());
        assertEquals(PDFAction.TYPE_JAVASCRIPT, again.getAction(ds, 1).getType());
        assertEquals("u2", ((PDFURIAction) again.getAction(ds, 2)).getURL());
        // Removing index 0 shifts the JavaScript action down to index 0.
        assertTrue(again.removeAction(ds, 0));
        assertEquals(PDFAction.TYPE_JAVASCRIPT, again.getAction(ds, 0).getType());
        assertTrue(again.removeAllActions(ds));
        assertEquals(0, again.countActions(ds));
        again.close();
    }

    @Test
    public void linksAndWidgetsKeepTheirActionsPerTrigger() throws Exception {
        File f = tmp.newFile();
        PDFDocument doc = PDFDocument.create();
        PDFPage page = doc.createPage(0);
        page.loadAnnots();
        // The last argument of addAnnot is the index the annotation takes, so the link is 0 and
        // the widget 1 when read back after reopen.
        Link link = (Link) page.addAnnot(new RectF(10, 50, 60, 10), Annot.TYPE_LINK, null, 0);
        Widget widget = (Widget) page.addAnnot(new RectF(10, 150, 60, 110), Annot.TYPE_WIDGET, null, 1);
        link.insertAction(Annot.TRIGGER_ANNOT_MU, 0, PDFAction.createURIAction("https://example.org", false));
        widget.insertAction(Annot.TRIGGER_ANNOT_FO, 0, PDFAction.createJavascriptAction("1"));
        widget.insertAction(Annot.TRIGGER_ANNOT_FO, 1, PDFAction.createNamedAction("NextPage"));
        // Removing the first FO action leaves only the named one, which is all that should reach
        // the file.
        assertTrue(widget.removeAction(Annot.TRIGGER_ANNOT_FO, 0));

        PDFPage again = reopen(doc, f).getPage(0);
        again.loadAnnots();
        Link l = (Link) again.getAnnot(null, 0);
        Widget w = (Widget) again.getAnnot(null, 1);
        assertEquals(1, l.countActions(Annot.TRIGGER_ANNOT_MU));
        assertEquals("https://example.org", ((PDFURIAction) l.getAction(Annot.TRIGGER_ANNOT_MU, 0)).getURL());
        // Lists are kept per annotation and per trigger: the link's FO list stays empty.
        assertEquals(0, l.countActions(Annot.TRIGGER_ANNOT_FO));
        assertEquals(1, w.countActions(Annot.TRIGGER_ANNOT_FO));
        assertEquals(PDFAction.TYPE_NAMED, w.getAction(Annot.TRIGGER_ANNOT_FO, 0).getType());
        assertTrue(w.removeAllActions(Annot.TRIGGER_ANNOT_FO));
        assertEquals(0, w.countActions(Annot.TRIGGER_ANNOT_FO));
    }

    @Test
    public void readsNextChainsDepthFirstAndAnOpenDestinationAsGoTo() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.addPage(new PDPage());
            // The open action is a bare destination rather than an action dictionary; it must
            // still appear as a goto action at index 0 of TRIGGER_DOC_DO with fit-page zoom.
            PDPageFitDestination fit = new PDPageFitDestination();
            fit.setPage(pd.getPage(1));
            pd.getDocumentCatalog().setOpenAction(fit);
            PDActionJavaScript js = new PDActionJavaScript("1");
            PDActionNamed named = new PDActionNamed();
            named.setN("LastPage");
            // Chain written here: js "1" with Next [named with Next URI, js "2"]; depth-first
            // order takes a node, then its whole Next subtree, before the next array element,
            // giving JavaScript, Named, URI, JavaScript.
            named.getCOSObject().setItem(COSName.NEXT, new PDActionURI());
            COSArray next = new COSArray();
            next.add(named);
            next.add(new PDActionJavaScript("2"));
            js.getCOSObject().setItem(COSName.NEXT, next);
            pd.getPage(0).getActions().setC(js);
            pd.save(f);
        }
        PDFDocument doc = open(f);
        PDFGotoAction go = (PDFGotoAction) doc.getAction(PDFDocument.TRIGGER_DOC_DO, 0);
        assertEquals(1, go.getDestination().getPageIndex());
        assertEquals(PDFDestination.ZOOM_FITPAGE, go.getDestination().getZoomMode());
        PDFPage page = doc.getPage(0);
        int[] types = {PDFAction.TYPE_JAVASCRIPT, PDFAction.TYPE_NAMED, PDFAction.TYPE_URI, PDFAction.TYPE_JAVASCRIPT};
        assertEquals(types.length, page.countActions(PDFPage.TRIGGER_PAGE_PC));
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], page.getAction(PDFPage.TRIGGER_PAGE_PC, i).getType());
        }
        PDFAction first = page.getAction(PDFPage.TRIGGER_PAGE_PC, 0);
        // Releasing the object zeroes its handle and a second release is a parameter error, yet
        // the action stays in the page's list, as a fresh getAction still finds it.
        first.release();
        assertEquals(0, first.getHandle());
        assertEquals(PDFException.ERRCODE_PARAM, code(first::release));
        assertNotNull(page.getAction(PDFPage.TRIGGER_PAGE_PC, 0));
        doc.close();
    }
}
