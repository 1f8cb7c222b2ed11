/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PDFAction
 * handle, an action dictionary. A new action belongs to no document until it is put in one of a
 * document's action lists; a go-to action made before that keeps its destination page index as a
 * page number in /D, turned into a reference to that page when the action joins the document.
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFAction;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;

public class ActionRef {
    /** The /S names of the PDFAction.TYPE_* codes, by code (0 has none). */
    static final String[] TYPES = {null, "GoTo", "GoToR", "GoToE", "URI", "Launch", "JavaScript", "Hide",
        "Named", "SubmitForm", "ResetForm", "ImportData", "Rendition"};

    public final COSDictionary dict;
    /** The document the action belongs to, or null while it belongs to none. */
    public Doc doc;

    private ActionRef(Doc doc, COSDictionary dict) {
        this.doc = doc;
        this.dict = dict;
    }

    /** The action of handle, or null when it is unknown, freed or its document is closed. */
    public static ActionRef of(long handle) {
        ActionRef a = Handles.get(handle, ActionRef.class);
        return a != null && (a.doc == null || Doc.of(a.doc.handle) == a.doc) ? a : null;
    }

    /** The handle of the action dictionary dict, the same for the same dictionary; doc may be null. */
    public static long handle(Doc doc, COSDictionary dict) {
        long h = Handles.put(dict, () -> new ActionRef(doc, dict));
        if (doc != null) {
            Handles.get(h, ActionRef.class).attach(doc);
        }
        return h;
    }

    /** A new, empty action dictionary of the PDFAction.TYPE_* code type. */
    static COSDictionary newAction(int type) {
        COSDictionary d = new COSDictionary();
        d.setName(COSName.TYPE, "Action");
        d.setName(COSName.S, TYPES[type]);
        return d;
    }

    /** The PDFAction.TYPE_* code of the action, 0 for a kind the wrappers do not know. */
    public int type() {
        String s = dict.getNameAsString(COSName.S);
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i].equals(s)) {
                return i;
            }
        }
        return 0;
    }

    /** Makes the action belong to doc; a go-to destination held as a page number gets the page. */
    public void attach(Doc doc) {
        this.doc = doc;
        COSBase d = dict.getDictionaryObject(COSName.D);
        if (type() == PDFAction.TYPE_GOTO && d instanceof COSArray
            && ((COSArray) d).getObject(0) instanceof COSInteger) {
            int index = ((COSInteger) ((COSArray) d).getObject(0)).intValue();
            if (index >= 0 && index < doc.pd.getNumberOfPages()) {
                ((COSArray) d).set(0, doc.pd.getPage(index));
            }
        }
    }
}
