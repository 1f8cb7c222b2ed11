/*
 * Part of the stand-in for the absent native engine (see README). Annotations: markup
 * annotations. Replies, state annotations and group members are the page's annotations whose /IRT
 * names this one: a reply has no /StateModel, a state annotation has one (a hidden Text
 * annotation with /StateModel and /State, one per change), a group member has /RT /Group. getState
 * gives model, state pairs: this annotation's own when it is a state annotation, else the latest
 * state of each model. setState changes a state annotation of that model itself, else adds one.
 * Getters answer an absent entry with its PDF default (no /T: null, no /CA: 1, no /Name: the
 * type's default icon, no /Vertices: none) rather than an error where the wrapper would throw.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Markup;
import com.zaltero.gsdk.utils.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Markup.class)
public class ShadowMarkup extends ShadowAnnot {
    private static final COSName STATE_MODEL = COSName.getPDFName("StateModel");
    private static final COSName STATE = COSName.getPDFName("State");
    private static final COSName LE = COSName.getPDFName("LE");
    private static final COSName VERTICES = COSName.getPDFName("Vertices");

    @Implementation
    protected String Na_getSubject(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> d.getString(COSName.SUBJ));
    }

    @Implementation
    protected int Na_setSubject(long handle, String subject) {
        return Annots.edit(handle, (a, d) -> {
            d.setString(COSName.SUBJ, subject);
            return 0;
        });
    }

    @Implementation
    protected String Na_getTitle(long handle, Integer ret) {
        String[] title = new String[1];
        Out.set(ret, Annots.read(handle, (a, d) -> {
            title[0] = d.getString(COSName.T);
            return 0;
        }));
        return title[0];
    }

    @Implementation
    protected int Na_setTitle(long handle, String title) {
        return Annots.edit(handle, (a, d) -> {
            d.setString(COSName.T, title);
            return 0;
        });
    }

    @Implementation
    protected int Na_getOpacity(long handle, Float ret) {
        return Annots.read(handle, (a, d) -> {
            Out.set(ret, d.getFloat(COSName.CA, 1));
            return 0;
        });
    }

    @Implementation
    protected int Na_setOpacity(long handle, float opacity) {
        return Annots.edit(handle, (a, d) -> {
            d.setFloat(COSName.CA, opacity);
            return 0;
        });
    }

    @Implementation
    protected int Na_getCreationDateTime(long handle, DateTime result) {
        return Annots.read(handle, (a, d) ->
                Annots.date(d.getString(COSName.CREATION_DATE), result) ? 0 : PDFException.ERRCODE_NOTFOUND);
    }

    @Implementation
    protected int Na_setCreationDateTime(long handle, DateTime dateTime) {
        return Annots.edit(handle, (a, d) -> {
            d.setString(COSName.CREATION_DATE, Annots.date(dateTime));
            return 0;
        });
    }

    @Implementation
    protected String Na_getIntent(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> d.getNameAsString(COSName.IT));
    }

    @Implementation
    protected int Na_setIntent(long handle, String intent) {
        return Annots.edit(handle, (a, d) -> {
            d.setName(COSName.IT, intent);
            return 0;
        });
    }

    // ---- states ----

    private static List<PDAnnotation> states(AnnotRef a, int model) throws Exception {
        List<PDAnnotation> out = new ArrayList<>();
        for (PDAnnotation x : Annots.related(a, Annots.STATE)) {
            if (Annots.MODELS.get(model).equals(x.getCOSObject().getString(STATE_MODEL))) {
                out.add(x);
            }
        }
        return out;
    }

    /** The model of a state annotation's dictionary, or -1. */
    private static int model(COSDictionary d) {
        return Annots.indexOf(Annots.MODELS, d.getString(STATE_MODEL));
    }

    /** A new state annotation answering to a, its handle. */
    private static long addState(AnnotRef a, int model, int state) throws Exception {
        long h = Annots.answer(a, Annots.STATE, -1);
        COSDictionary d = AnnotRef.of(h).annot.getCOSObject();
        d.setString(STATE_MODEL, Annots.MODELS.get(model));
        d.setString(STATE, Annots.STATES.get(model).get(state));
        d.setString(COSName.CONTENTS, Annots.STATES.get(model).get(state));
        return h;
    }

    @Implementation
    protected int Na_countStateAnnots(long handle, int stateModel, Integer ret) {
        return Annots.read(handle, (a, d) -> {
            Out.set(ret, states(a, stateModel).size());
            return 0;
        });
    }

    @Implementation
    protected int Na_addState(long handle, int stateModel, int state, Long outAnnot) {
        return Annots.edit(handle, (a, d) -> {
            Out.set(outAnnot, addState(a, stateModel, state));
            return 0;
        });
    }

    @Implementation
    protected int Na_getStateAnnot(long handle, int stateModel, int index, Long outAnnot) {
        return Annots.read(handle, (a, d) -> {
            List<PDAnnotation> states = states(a, stateModel);
            if (index >= states.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(outAnnot, Annots.handle(a.page, states.get(index)));
            return 0;
        });
    }

    @Implementation
    protected int Na_setState(long handle, int stateModel, int state) {
        return Annots.edit(handle, (a, d) -> {
            if (model(d) == stateModel) {
                d.setString(STATE, Annots.STATES.get(stateModel).get(state));
            } else {
                addState(a, stateModel, state);
            }
            return 0;
        });
    }

    @Implementation
    protected int[] Na_getState(long handle, Integer ret) {
        int[][] out = new int[1][];
        Out.set(ret, Annots.read(handle, (a, d) -> {
            List<Integer> pairs = new ArrayList<>();
            if (model(d) >= 0) {
                pairs.add(model(d));
                pairs.add(Annots.indexOf(Annots.STATES.get(model(d)), d.getString(STATE)));
            } else {
                for (int m = 0; m < Annots.MODELS.size(); m++) {
                    List<PDAnnotation> states = states(a, m);
                    if (!states.isEmpty()) {
                        pairs.add(m);
                        pairs.add(Annots.indexOf(Annots.STATES.get(m),
                                states.get(states.size() - 1).getCOSObject().getString(STATE)));
                    }
                }
            }
            out[0] = pairs.stream().mapToInt(Integer::intValue).toArray();
            return 0;
        }));
        return out[0];
    }

    @Implementation
    protected int Na_removeAllStates(long handle) {
        return Annots.edit(handle, (a, d) -> {
            for (PDAnnotation x : Annots.related(a, Annots.STATE)) {
                Annots.remove(a.page, x.getCOSObject());
            }
            return 0;
        });
    }

    // ---- groups ----

    /** The header of the group a is in, or null. */
    private static COSDictionary header(AnnotRef a) throws Exception {
        COSDictionary d = a.annot.getCOSObject();
        if (Annots.kind(d) == Annots.GROUP) {
            return (COSDictionary) d.getDictionaryObject(Annots.IRT);
        }
        return Annots.related(a, Annots.GROUP).isEmpty() ? null : d;
    }

    @Implementation
    protected int Na_isGrouped(long handle, Boolean ret) {
        return Annots.read(handle, (a, d) -> {
            Out.set(ret, header(a) != null);
            return 0;
        });
    }

    /** Groups the annotations under annots[index]; all must be on one page. */
    @Implementation
    protected static int Na_setGroup(Markup[] annots, int index) {
        AnnotRef header = AnnotRef.of(annots[index].getHandle());
        List<AnnotRef> refs = new ArrayList<>();
        for (Markup m : annots) {
            AnnotRef a = AnnotRef.of(m.getHandle());
            if (a == null || header == null || a.page != header.page) {
                return PDFException.ERRCODE_PARAM;
            }
            refs.add(a);
        }
        COSDictionary head = header.annot.getCOSObject();
        for (AnnotRef a : refs) {
            COSDictionary d = a.annot.getCOSObject();
            if (d == head) {
                if (Annots.kind(d) == Annots.GROUP) {
                    d.removeItem(Annots.IRT);
                    d.removeItem(Annots.RT);
                }
            } else {
                d.setItem(Annots.IRT, head);
                d.setItem(Annots.RT, Annots.GROUP_NAME);
            }
        }
        header.page.doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_unGroup(long handle) {
        return Annots.edit(handle, (a, d) -> {
            COSDictionary head = header(a);
            for (PDAnnotation x : Annots.list(a.page)) {
                COSDictionary m = x.getCOSObject();
                if (head != null && Annots.kind(m) == Annots.GROUP && m.getDictionaryObject(Annots.IRT) == head) {
                    m.removeItem(Annots.IRT);
                    m.removeItem(Annots.RT);
                }
            }
            return 0;
        });
    }

    @Implementation
    protected int Na_getGroupHeader(long handle, Long outAnnot) {
        return Annots.read(handle, (a, d) -> {
            COSDictionary head = header(a);
            if (head == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(outAnnot, Annots.handle(a.page, PDAnnotation.createAnnotation(head)));
            return 0;
        });
    }

    @Implementation
    protected long[] Na_getGroupElements(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> {
            COSDictionary head = header(a);
            if (head == null) {
                return null;
            }
            AnnotRef first = AnnotRef.of(Annots.handle(a.page, PDAnnotation.createAnnotation(head)));
            List<PDAnnotation> members = Annots.related(first, Annots.GROUP);
            long[] out = new long[members.size() + 1];
            out[0] = Annots.handle(a.page, first.annot);
            for (int i = 0; i < members.size(); i++) {
                out[i + 1] = Annots.handle(a.page, members.get(i));
            }
            return out;
        });
    }

    // ---- replies ----

    @Implementation
    protected int Na_countReplies(long handle, Integer count) {
        return Annots.read(handle, (a, d) -> {
            Out.set(count, Annots.related(a, Annots.REPLY).size());
            return 0;
        });
    }

    @Implementation
    protected int Na_getReply(long handle, int index, Long outAnnot) {
        return Annots.read(handle, (a, d) -> {
            List<PDAnnotation> replies = Annots.related(a, Annots.REPLY);
            if (index >= replies.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(outAnnot, Annots.handle(a.page, replies.get(index)));
            return 0;
        });
    }

    /** A new reply before the index-th one; after the last one when index is out of range. */
    @Implementation
    protected int Na_insertReply(long handle, int index, Long outAnnot) {
        return Annots.edit(handle, (a, d) -> {
            List<PDAnnotation> replies = Annots.related(a, Annots.REPLY);
            int at = -1;
            if (index >= 0 && index < replies.size()) {
                at = Annots.list(a.page).indexOf(replies.get(index));
            }
            Out.set(outAnnot, Annots.answer(a, Annots.REPLY, at));
            return 0;
        });
    }

    @Implementation
    protected int Na_removeReply(long handle, int index) {
        return Annots.edit(handle, (a, d) -> {
            List<PDAnnotation> replies = Annots.related(a, Annots.REPLY);
            if (index >= replies.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Annots.remove(a.page, replies.get(index).getCOSObject());
            return 0;
        });
    }

    @Implementation
    protected int Na_removeAllReplies(long handle) {
        return Annots.edit(handle, (a, d) -> {
            for (PDAnnotation x : Annots.related(a, Annots.REPLY)) {
                Annots.remove(a.page, x.getCOSObject());
            }
            return 0;
        });
    }

    // ---- what several types share: icon names, line endings, vertices, inner margins ----

    @Implementation
    protected String Na_GetIconName(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> AnnotAppearance.iconName(d, a.annot.getSubtype()));
    }

    @Implementation
    protected int Na_setIconName(long handle, String iconName) {
        return Annots.edit(handle, (a, d) -> {
            d.setName(COSName.NAME, iconName);
            return 0;
        });
    }

    /** {start, end}; a FreeText has one ending, that of its callout line's start. */
    @Implementation
    protected String[] Na_getLineEndingStyles(long handle, Integer ret) {
        return Annots.value(handle, ret, (a, d) -> {
            COSBase le = d.getDictionaryObject(LE);
            if (le instanceof COSName) {
                return new String[] {((COSName) le).getName(), "None"};
            }
            if (le instanceof COSArray && ((COSArray) le).size() == 2) {
                return new String[] {((COSArray) le).getName(0), ((COSArray) le).getName(1)};
            }
            return null;
        });
    }

    @Implementation
    protected int Na_setLineEndingStyles(long handle, String startingStyle, String endingStyle) {
        return Annots.edit(handle, (a, d) -> {
            if ("FreeText".equals(a.annot.getSubtype())) {
                d.setName(LE, startingStyle);
            } else {
                d.setItem(LE, COSArray.ofCOSNames(List.of(startingStyle, endingStyle)));
            }
            return 0;
        });
    }

    /** Flat x, y pairs; none (status -14, an empty array) when absent. */
    @Implementation
    protected float[] Na_getVertices(long handle, Integer ret) {
        float[] v = Annots.value(handle, ret, (a, d) -> {
            COSArray vertices = d.getCOSArray(VERTICES);
            return vertices == null ? null : vertices.toFloatArray();
        });
        return v == null ? new float[0] : v;
    }

    @Implementation
    protected int Na_setVertices(long handle, float[] verticesArray) {
        return Annots.edit(handle, (a, d) -> {
            COSArray vertices = new COSArray();
            vertices.setFloatArray(verticesArray);
            d.setItem(VERTICES, vertices);
            return 0;
        });
    }

    /** /RD: left, top, right, bottom. */
    @Implementation
    protected int Na_setInnerRectMargin(long handle, float[] insets) {
        return Annots.edit(handle, (a, d) -> {
            COSArray rd = new COSArray();
            rd.setFloatArray(insets);
            d.setItem(COSName.RD, rd);
            return 0;
        });
    }

    @Implementation
    protected int Na_getInnerRectMargin(long handle, float[] rectF) {
        return Annots.read(handle, (a, d) -> {
            COSArray rd = d.getCOSArray(COSName.RD);
            if (rd == null || rd.size() != 4) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            System.arraycopy(rd.toFloatArray(), 0, rectF, 0, 4);
            return 0;
        });
    }
}
