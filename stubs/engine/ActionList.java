/*
 * Part of the stand-in for the absent native engine (see README): the one action list of documents,
 * pages, annotations, bookmarks and form fields. A list is the action under one entry (/A,
 * /OpenAction, or a trigger entry of the owner's /AA dictionary) with its /Next chain, read depth
 * first; a change writes the list back as a plain /Next chain. A destination where an action may
 * stand (/OpenAction as an array, the /Dest of a link or bookmark) reads as a go-to action and is
 * stored as one when the list is read. An insert index out of 0..count appends at the end.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.mozilla.javascript.Scriptable;

public final class ActionList {
    private static final COSName[] DOC = {COSName.getPDFName("OpenAction"), COSName.getPDFName("WC"),
        COSName.getPDFName("WS"), COSName.getPDFName("DS"), COSName.getPDFName("WP"), COSName.getPDFName("DP")};
    private static final COSName[] PAGE = {COSName.O, COSName.C};
    private static final COSName[] ANNOT = {COSName.E, COSName.X, COSName.D, COSName.U,
        COSName.getPDFName("Fo"), COSName.getPDFName("Bl"), COSName.getPDFName("PO"), COSName.getPDFName("PC"),
        COSName.getPDFName("PV"), COSName.getPDFName("PI")};
    private static final COSName[] FIELD = {COSName.K, COSName.F, COSName.V, COSName.C};

    private final Doc doc;
    private final COSDictionary owner;
    private final COSName key;
    /** Whether key is an entry of the owner's /AA dictionary rather than of the owner. */
    private final boolean additional;

    private ActionList(Doc doc, COSDictionary owner, COSName key, boolean additional) {
        this.doc = doc;
        this.owner = owner;
        this.key = key;
        this.additional = additional;
    }

    /** A document's list of a PDFDocument.TRIGGER_DOC_* trigger, or null for a bad handle or trigger. */
    public static ActionList ofDoc(long docHandle, int trigger) {
        Doc doc = Doc.of(docHandle);
        if (doc == null || trigger < 0 || trigger >= DOC.length) {
            return null;
        }
        return new ActionList(doc, doc.pd.getDocumentCatalog().getCOSObject(), DOC[trigger], trigger > 0);
    }

    /** A page's list of a PDFPage.TRIGGER_PAGE_* trigger, or null. */
    public static ActionList ofPage(long pageHandle, int trigger) {
        Page page = Page.of(pageHandle);
        if (page == null || trigger < 0 || trigger >= PAGE.length) {
            return null;
        }
        return new ActionList(page.doc, page.page.getCOSObject(), PAGE[trigger], true);
    }

    /**
     * An annotation's (link's, widget's) list of an Annot.TRIGGER_ANNOT_* trigger, or null. The
     * mouse-up trigger is the annotation's /A (its activation action) unless only /AA /U is there.
     */
    public static ActionList ofAnnot(long annotHandle, int trigger) {
        AnnotRef a = AnnotRef.of(annotHandle);
        if (a == null || trigger < 0 || trigger >= ANNOT.length) {
            return null;
        }
        COSDictionary d = a.annot.getCOSObject();
        COSDictionary aa = d.getCOSDictionary(COSName.AA);
        if (ANNOT[trigger] == COSName.U && (aa == null || !aa.containsKey(COSName.U) || d.containsKey(COSName.A))) {
            return new ActionList(a.page.doc, d, COSName.A, false);
        }
        return new ActionList(a.page.doc, d, ANNOT[trigger], true);
    }

    /** A form field's list of a PDFFormField.TRIGGER_FORMFIELD_* trigger (its /AA), or null. */
    public static ActionList ofField(Doc doc, COSDictionary field, int trigger) {
        return doc == null || field == null || trigger < 0 || trigger >= FIELD.length ? null
            : new ActionList(doc, field, FIELD[trigger], true);
    }

    /** The list of an outline item (its /A). */
    static ActionList ofBookmark(Doc doc, COSDictionary item) {
        return new ActionList(doc, item, COSName.A, false);
    }

    /** The actions of the list in order. */
    public List<COSDictionary> actions() {
        COSDictionary holder = holder(false);
        return chain(holder == null ? null : head(holder));
    }

    /** The action head (a dictionary, an array of them, or null) with its /Next chains, depth first. */
    static List<COSDictionary> chain(COSBase head) {
        List<COSDictionary> out = new ArrayList<>();
        collect(head, out, Collections.newSetFromMap(new IdentityHashMap<>()));
        return out;
    }

    private COSBase head(COSDictionary holder) {
        COSBase v = holder.getDictionaryObject(key);
        if (v instanceof COSArray) {
            v = goTo(v);
            holder.setItem(key, v);
        } else if (v == null && key == COSName.A && owner.containsKey(COSName.DEST)) {
            v = goTo(owner.getDictionaryObject(COSName.DEST));
            owner.setItem(key, v);
            owner.removeItem(COSName.DEST);
        }
        return v;
    }

    private static COSDictionary goTo(COSBase dest) {
        COSDictionary a = ActionRef.newAction(PDFAction.TYPE_GOTO);
        a.setItem(COSName.D, dest);
        return a;
    }

    private static void collect(COSBase v, List<COSDictionary> out, Set<COSBase> seen) {
        if (v instanceof COSArray) {
            for (int i = 0; i < ((COSArray) v).size(); i++) {
                collect(((COSArray) v).getObject(i), out, seen);
            }
        } else if (v instanceof COSDictionary && seen.add(v)) {
            out.add((COSDictionary) v);
            collect(((COSDictionary) v).getDictionaryObject(COSName.NEXT), out, seen);
        }
    }

    private COSDictionary holder(boolean create) {
        return additional ? ShadowDictionary.child(owner, COSName.AA, create) : owner;
    }

    private void write(List<COSDictionary> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i + 1 < list.size()) {
                list.get(i).setItem(COSName.NEXT, list.get(i + 1));
            } else {
                list.get(i).removeItem(COSName.NEXT);
            }
        }
        if (!list.isEmpty()) {
            holder(true).setItem(key, list.get(0));
        } else if (holder(false) != null) {
            holder(false).removeItem(key);
            if (additional && holder(false).size() == 0) {
                owner.removeItem(COSName.AA);
            }
        }
        doc.touch();
    }

    public int count(Object countOut) {
        Out.set(countOut, actions().size());
        return 0;
    }

    public int get(int index, Object actionOut) {
        List<COSDictionary> list = actions();
        if (index < 0 || index >= list.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(actionOut, ActionRef.handle(doc, list.get(index)));
        return 0;
    }

    public int set(int index, long action) {
        ActionRef a = ActionRef.of(action);
        List<COSDictionary> list = actions();
        if (a == null || list.contains(a.dict) && list.indexOf(a.dict) != index) {
            return PDFException.ERRCODE_PARAM;
        }
        if (index < 0 || index >= list.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        list.set(index, a.dict).removeItem(COSName.NEXT);
        a.attach(doc);
        write(list);
        return 0;
    }

    public int insert(int index, long action) {
        ActionRef a = ActionRef.of(action);
        List<COSDictionary> list = actions();
        if (a == null || list.contains(a.dict)) {
            return PDFException.ERRCODE_PARAM;
        }
        list.add(index < 0 || index > list.size() ? list.size() : index, a.dict);
        a.attach(doc);
        write(list);
        return 0;
    }

    public int remove(int index) {
        List<COSDictionary> list = actions();
        if (index < 0 || index >= list.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        list.remove(index).removeItem(COSName.NEXT);
        write(list);
        return 0;
    }

    public int removeAll() {
        List<COSDictionary> list = actions();
        if (list.isEmpty()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        list.forEach(a -> a.removeItem(COSName.NEXT));
        write(new ArrayList<>());
        return 0;
    }

    /**
     * Runs the JavaScript actions of the list in order in the document's runtime, with event bound
     * to `event` when it is not null; ERRCODE_NOTFOUND when the list has none.
     */
    public int runJavaScript(Scriptable event) {
        return Js.of(doc).runActions(actions(), event);
    }
}
