/*
 * Part of the stand-in for the absent native engine (see README): optional content (layers).
 * A Layer handle is an optional content group (OCG) of a document, the same handle for the same
 * group. A LayerNode handle is a node of the tree that the default configuration's /Order draws
 * (without /Order: every group in /OCGs under the root). A LayerContext handle holds a visibility
 * state per group, first that of the default configuration (/BaseState, /ON, /OFF) and, for the
 * view, print and export usages, the /AS auto-states of that event from each group's /Usage
 * (View/ViewState, Print/PrintState, Export/ExportState; zoom, language and user states need a
 * viewer's state and are left out). The design usage keeps the configured states.
 */
package engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;

public final class Layers {
    /** Per usage type: the /AS event and the /Usage state key it applies. */
    private static final String[][] EVENTS = {{"View", "ViewState"}, null, {"Print", "PrintState"},
        {"Export", "ExportState"}};

    private Layers() {
    }

    /** The record behind a Layer handle. */
    public static class Group {
        public final Doc doc;
        public final COSDictionary ocg;

        Group(Doc doc, COSDictionary ocg) {
            this.doc = doc;
            this.ocg = ocg;
        }

        /** The group of a Layer handle whose document is open, or null. */
        public static Group of(long handle) {
            Group g = Handles.get(handle, Group.class);
            return g != null && Doc.of(g.doc.handle) == g.doc ? g : null;
        }

        /** The Layer handle of the group ocg of doc. */
        public static long handle(Doc doc, COSDictionary ocg) {
            return Handles.put(ocg, () -> new Group(doc, ocg));
        }

        public String name() {
            return new PDOptionalContentGroup(ocg).getName();
        }
    }

    /** The record behind a LayerNode handle: a labelled entry or a group, and what is under it. */
    public static class Node {
        public final Doc doc;
        public final String name;
        /** The group of the node, or null for a label or the root. */
        public final COSDictionary ocg;
        public final List<Node> children = new ArrayList<>();

        Node(Doc doc, String name, COSDictionary ocg) {
            this.doc = doc;
            this.name = name;
            this.ocg = ocg;
        }

        public static Node of(long handle) {
            Node n = Handles.get(handle, Node.class);
            return n != null && Doc.of(n.doc.handle) == n.doc ? n : null;
        }

        /** The groups of this node and of every node under it. */
        public List<COSDictionary> groups(List<COSDictionary> into) {
            if (ocg != null && !into.contains(ocg)) {
                into.add(ocg);
            }
            for (Node child : children) {
                child.groups(into);
            }
            return into;
        }

        /** Frees the handles of the nodes under this one. */
        public void free() {
            for (Node child : children) {
                Handles.remove(Handles.find(child));
                child.free();
            }
        }
    }

    /** The document's /OCProperties, or null. */
    static COSDictionary properties(Doc doc) {
        return doc.pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.OCPROPERTIES);
    }

    /** The catalog's optional content properties, made when missing. */
    static PDOptionalContentProperties ocProperties(PDDocumentCatalog catalog) {
        if (catalog.getOCProperties() == null) {
            catalog.setOCProperties(new PDOptionalContentProperties());
        }
        return catalog.getOCProperties();
    }

    /** The root of doc's layer tree, or null when the document has no optional content group. */
    public static Node tree(Doc doc) {
        COSDictionary props = properties(doc);
        COSArray ocgs = props == null ? null : props.getCOSArray(COSName.OCGS);
        if (ocgs == null || ocgs.size() == 0) {
            return null;
        }
        COSDictionary config = props.getCOSDictionary(COSName.D);
        Node root = new Node(doc, config == null ? null : config.getString(COSName.NAME), null);
        COSArray order = config == null ? null : config.getCOSArray(COSName.ORDER);
        add(doc, root, order != null ? order : ocgs, 0);
        return root;
    }

    private static void add(Doc doc, Node parent, COSArray items, int from) {
        Node last = null;
        for (int i = from; i < items.size(); i++) {
            COSBase item = items.getObject(i);
            if (item instanceof COSDictionary) {
                COSDictionary ocg = (COSDictionary) item;
                last = new Node(doc, new PDOptionalContentGroup(ocg).getName(), ocg);
                parent.children.add(last);
            } else if (item instanceof COSArray) {
                COSArray sub = (COSArray) item;
                if (sub.size() > 0 && sub.getObject(0) instanceof COSString) {
                    Node label = new Node(doc, ((COSString) sub.getObject(0)).getString(), null);
                    parent.children.add(label);
                    add(doc, label, sub, 1);
                } else {
                    add(doc, last != null ? last : parent, sub, 0);
                }
                last = null;
            }
        }
    }

    /** The record behind a LayerContext handle. */
    public static class Context {
        public final Doc doc;
        public final int usage;
        private final Map<COSDictionary, Boolean> on = new HashMap<>();

        Context(Doc doc, int usage) {
            this.doc = doc;
            this.usage = usage;
            reset();
        }

        public static Context of(long handle) {
            Context c = Handles.get(handle, Context.class);
            return c != null && Doc.of(c.doc.handle) == c.doc ? c : null;
        }

        /** Back to the states the document gives for this usage. */
        public void reset() {
            on.clear();
            COSDictionary props = properties(doc);
            COSDictionary config = props == null ? null : props.getCOSDictionary(COSName.D);
            if (config == null) {
                return;
            }
            boolean base = !COSName.OFF.equals(config.getCOSName(COSName.BASE_STATE));
            for (COSDictionary ocg : groups(props.getCOSArray(COSName.OCGS))) {
                on.put(ocg, base);
            }
            groups(config.getCOSArray(COSName.ON)).forEach(g -> on.put(g, true));
            groups(config.getCOSArray(COSName.OFF)).forEach(g -> on.put(g, false));
            String[] event = EVENTS[usage];
            COSArray auto = config.getCOSArray(COSName.AS);
            for (int i = 0; event != null && auto != null && i < auto.size(); i++) {
                COSBase as = auto.getObject(i);
                if (as instanceof COSDictionary && event[0].equals(((COSDictionary) as).getNameAsString("Event"))) {
                    for (COSDictionary ocg : groups(((COSDictionary) as).getCOSArray(COSName.OCGS))) {
                        COSDictionary use = ocg.getCOSDictionary(COSName.USAGE);
                        COSDictionary kind = use == null ? null : use.getCOSDictionary(COSName.getPDFName(event[0]));
                        String state = kind == null ? null : kind.getNameAsString(event[1]);
                        if (state != null) {
                            on.put(ocg, "ON".equals(state));
                        }
                    }
                }
            }
        }

        public boolean isVisible(COSDictionary ocg) {
            return on.getOrDefault(ocg, true);
        }

        public void setVisible(COSDictionary ocg, boolean visible) {
            on.put(ocg, visible);
        }

        /**
         * Whether content marked with oc, a group or a membership dictionary (/P policy or /VE
         * expression), is shown.
         */
        public boolean shows(COSBase oc) {
            if (!(oc instanceof COSDictionary)) {
                return true;
            }
            COSDictionary d = (COSDictionary) oc;
            if (!COSName.OCMD.equals(d.getCOSName(COSName.TYPE))) {
                return isVisible(d);
            }
            COSBase ve = d.getDictionaryObject(COSName.VE);
            if (ve instanceof COSArray) {
                return expression((COSArray) ve);
            }
            COSBase members = d.getDictionaryObject(COSName.OCGS);
            List<COSDictionary> list = members instanceof COSDictionary ? List.of((COSDictionary) members)
                    : groups(members instanceof COSArray ? (COSArray) members : null);
            String policy = d.getNameAsString(COSName.P, "AnyOn");
            long shown = list.stream().filter(this::isVisible).count();
            switch (policy) {
                case "AllOn":
                    return shown == list.size();
                case "AnyOff":
                    return shown < list.size();
                case "AllOff":
                    return shown == 0;
                default:
                    return list.isEmpty() || shown > 0;
            }
        }

        private boolean expression(COSArray ve) {
            COSBase first = ve.size() > 0 ? ve.getObject(0) : null;
            String op = first instanceof COSName ? ((COSName) first).getName() : "";
            boolean and = !"Or".equals(op);
            boolean result = and;
            for (int i = 1; i < ve.size(); i++) {
                COSBase arg = ve.getObject(i);
                boolean v = arg instanceof COSArray ? expression((COSArray) arg) : shows(arg);
                if ("Not".equals(op)) {
                    return !v;
                }
                result = and ? result && v : result || v;
            }
            return result;
        }
    }

    /** A new LayerContext handle for doc with the states of usage (LayerContext.USAGETYPE_*). */
    public static long context(Doc doc, int usage) {
        return Handles.put(new Context(doc, usage));
    }

    /**
     * Whether the layer context handle shows the group ocg of doc; otherwise when the handle is no
     * live context of doc. Page rendering asks this for each group; where a group has a /Usage
     * state for PDFBox's render destination, PDFBox lets that state win.
     */
    public static boolean isVisible(long context, Doc doc, COSDictionary ocg, boolean otherwise) {
        Context c = Context.of(context);
        return c != null && c.doc == doc ? c.isVisible(ocg) : otherwise;
    }

    /** Whether oc is ocg or a membership dictionary or expression naming it. */
    public static boolean names(COSBase oc, COSDictionary ocg) {
        oc = oc instanceof COSObject ? ((COSObject) oc).getObject() : oc;
        if (oc == ocg) {
            return true;
        }
        if (oc instanceof COSArray) {
            for (int i = 0; i < ((COSArray) oc).size(); i++) {
                if (names(((COSArray) oc).getObject(i), ocg)) {
                    return true;
                }
            }
            return false;
        }
        return oc instanceof COSDictionary && COSName.OCMD.equals(((COSDictionary) oc).getCOSName(COSName.TYPE))
                && (names(((COSDictionary) oc).getDictionaryObject(COSName.OCGS), ocg)
                        || names(((COSDictionary) oc).getDictionaryObject(COSName.VE), ocg));
    }

    /** The groups in a (possibly null) array, skipping what is no dictionary. */
    static List<COSDictionary> groups(COSArray array) {
        List<COSDictionary> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            if (array.getObject(i) instanceof COSDictionary) {
                list.add((COSDictionary) array.getObject(i));
            }
        }
        return list;
    }
}
