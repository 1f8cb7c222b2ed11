/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PageObjects
 * handle, a page's content stream parsed by PDFBox into page objects (paths, images, text,
 * shadings, forms) and the operators between them. generateContents writes an unchanged object
 * back as it was read, and a changed or inserted one from its fields inside q ... Q, with a cm that
 * undoes the CTM where it stands, so that its matrix is in page space. Marked-content sequences
 * are written anew around the objects from each object's own tags; a sequence that marks no object
 * is dropped. The list is parsed again when the page's /Contents was replaced by other means.
 */
package engine;

import com.zaltero.gsdk.pdf.PDFPath.PDFPoint;
import com.zaltero.gsdk.pdf.pageobjects.MarkedContent;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PageContent {
    /** One tag of a marked-content sequence: MarkedContent.PARAMTYPE_ and its dictionary. */
    public static class Mark {
        final String tag;
        final int paramType;
        final COSDictionary dict;
        /** The /Properties resource name of a PARAMTYPE_PROPERTIESDICT dictionary, once known. */
        COSName name;

        Mark(String tag, int paramType, COSDictionary dict, COSName name) {
            this.tag = tag;
            this.paramType = paramType;
            this.dict = dict;
            this.name = name;
        }
    }

    /** The record behind a MarkedContent handle: the tags of one object, outermost first. */
    public static class Marks {
        final Obj obj;
        final List<Mark> items = new ArrayList<>();

        Marks(Obj obj, List<Mark> items) {
            this.obj = obj;
            this.items.addAll(items);
        }
    }

    /** The record behind a PageObject handle. */
    public static class Obj {
        final Page page;
        final int type;
        /** The operators read from the stream, or null for an object made by the stand-in. */
        List<Object> tokens;
        /** Written from the fields below rather than as read. */
        boolean changed;
        /** Object space (path user space, image unit square) to page space. */
        AffineTransform matrix = new AffineTransform();
        /** RGB overrides, 0..1, or null to keep the colour in force. */
        float[] fill;
        float[] stroke;
        final List<PathData.Point> path = new ArrayList<>();
        int fillMode = PathObject.FILLMODE_NONE;
        boolean strokeOn;
        /** An image set by the caller, or null for the one the tokens draw. */
        PDImageXObject image;
        final Marks marks;
        /** The list the object is in, or null. */
        PageContent owner;

        Obj(Page page, int type, List<Mark> marks) {
            this.page = page;
            this.type = type;
            this.marks = new Marks(this, marks);
        }

        /** A new object of the stand-in, drawn in black with a 1-point line. */
        static Obj create(Page page, int type) {
            Obj o = new Obj(page, type, Collections.emptyList());
            o.changed = true;
            o.fill = new float[3];
            o.stroke = new float[3];
            return o;
        }

        /** The object of handle on the page of pageHandle, or null. */
        public static Obj of(long pageHandle, long handle) {
            Obj o = Handles.get(handle, Obj.class);
            return o != null && o.page == Page.of(pageHandle) ? o : null;
        }

        /** The bounds in page space, or null when the object has no geometry. */
        Rectangle2D bounds() {
            if (type == PageObject.TYPE_IMAGE) {
                return matrix.createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1)).getBounds2D();
            }
            if (type != PageObject.TYPE_PATH || path.isEmpty()) {
                return null;
            }
            Path2D.Float shape = new Path2D.Float();
            segments(path, (op, v) -> {
                if (op.equals("c")) {
                    shape.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]);
                } else if (op.equals("m")) {
                    shape.moveTo(v[0], v[1]);
                } else if (op.equals("l")) {
                    shape.lineTo(v[0], v[1]);
                }
            });
            return matrix.createTransformedShape(shape).getBounds2D();
        }
    }

    private static final Map<Page, PageContent> lists = new WeakHashMap<>();

    public final Page page;
    /** Operators (a token list: operands, then the Operator) and Obj records, in stream order. */
    final List<Object> items = new ArrayList<>();
    /** The /Contents the list was read from or written to: the object, then its streams. */
    private List<COSBase> parsedFrom;

    private PageContent(Page page) {
        this.page = page;
    }

    /** The handle of the object list of page, the same for the same page. */
    public static synchronized long handle(Page page) {
        return Handles.put(lists.computeIfAbsent(page, PageContent::new));
    }

    /** The list of handle if it belongs to the page of pageHandle, else null. */
    public static PageContent of(long pageHandle, long handle) {
        PageContent c = Handles.get(handle, PageContent.class);
        return c != null && c.page == Page.of(pageHandle) ? c : null;
    }

    /** The page's /Contents and, for an array, each stream in it. */
    private List<COSBase> contents() {
        List<COSBase> result = new ArrayList<>();
        COSBase contents = page.page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
        result.add(contents);
        if (contents instanceof COSArray) {
            for (int i = 0; i < ((COSArray) contents).size(); i++) {
                result.add(((COSArray) contents).getObject(i));
            }
        }
        return result;
    }

    /** Parses the page when it was not yet parsed or its /Contents has been changed since. */
    void sync() throws IOException {
        List<COSBase> now = contents();
        if (parsedFrom != null && now.size() == parsedFrom.size()) {
            int same = 0;
            while (same < now.size() && now.get(same) == parsedFrom.get(same)) {
                same++;
            }
            if (same == now.size()) {
                return;
            }
        }
        for (Object item : items) {
            if (item instanceof Obj) {
                ((Obj) item).owner = null;
            }
        }
        items.clear();
        parse(new PDFStreamParser(page.page).parse());
        parsedFrom = now;
    }

    /** The objects of a PageObject.TYPE_ (TYPE_ALL for every object), in stream order. */
    List<Obj> objects(int type) {
        List<Obj> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Obj && (type == PageObject.TYPE_ALL || ((Obj) item).type == type)) {
                result.add((Obj) item);
            }
        }
        return result;
    }

    /** Puts o before the index-th object of type, or last when index is out of range. */
    void insert(int type, int index, Obj o) {
        List<Obj> objects = objects(type);
        if (index >= 0 && index < objects.size()) {
            items.add(items.indexOf(objects.get(index)), o);
        } else {
            items.add(o);
        }
        o.owner = this;
    }

    void remove(Obj o) {
        items.remove(o);
        o.owner = null;
        o.changed = true;
    }

    private void parse(List<Object> tokens) throws IOException {
        PDResources res = page.page.getResources();
        COSDictionary xobjects = res == null ? null : res.getCOSObject().getCOSDictionary(COSName.XOBJECT);
        List<Mark> open = new ArrayList<>();
        Deque<AffineTransform> saved = new ArrayDeque<>();
        AffineTransform ctm = new AffineTransform();
        List<Object> operands = new ArrayList<>();
        Obj path = null;
        boolean clip = false;
        Obj text = null;
        int textDepth = 0;
        for (Object token : tokens) {
            if (!(token instanceof Operator)) {
                operands.add(token);
                continue;
            }
            String name = ((Operator) token).getName();
            List<Object> op = new ArrayList<>(operands);
            op.add(token);
            float[] v = numbers(operands);
            operands.clear();
            if (text != null) {
                if (name.equals("BMC") || name.equals("BDC")) {
                    textDepth++;
                } else if (name.equals("EMC") && textDepth-- == 0) {
                    // It closes a sequence opened before BT, which is written around the object.
                    textDepth = 0;
                    pop(open);
                    continue;
                }
                text.tokens.addAll(op);
                if (name.equals("ET")) {
                    items.add(text);
                    text = null;
                }
                continue;
            }
            switch (name) {
                case "m": case "l": case "c": case "v": case "y": case "h": case "re": case "W": case "W*":
                    if (path == null) {
                        path = read(ctm, open, PageObject.TYPE_PATH, new ArrayList<>());
                        clip = false;
                    }
                    path.tokens.addAll(op);
                    clip |= name.startsWith("W");
                    addPoints(path.path, name, v);
                    break;
                case "n": case "S": case "s": case "f": case "F": case "f*": case "B": case "B*": case "b": case "b*":
                    if (path == null) {
                        items.add(op);
                        break;
                    }
                    path.tokens.addAll(op);
                    if (clip) {
                        items.add(path.tokens);
                    } else {
                        setPaint(path, name);
                        items.add(path);
                    }
                    path = null;
                    break;
                case "BT":
                    text = read(ctm, open, PageObject.TYPE_TEXT, op);
                    textDepth = 0;
                    break;
                case "BI":
                    items.add(read(ctm, open, PageObject.TYPE_IMAGE, op));
                    break;
                case "sh":
                    items.add(read(ctm, open, PageObject.TYPE_SHADING, op));
                    break;
                case "Do":
                    int type = xobjectType(xobjects, op.get(0));
                    items.add(type == PageObject.TYPE_ALL ? op : read(ctm, open, type, op));
                    break;
                case "BMC":
                case "BDC":
                    open.add(mark(res, op));
                    break;
                case "EMC":
                    pop(open);
                    break;
                case "q":
                    saved.push(new AffineTransform(ctm));
                    items.add(op);
                    break;
                case "Q":
                    if (!saved.isEmpty()) {
                        ctm = saved.pop();
                    }
                    items.add(op);
                    break;
                case "cm":
                    if (v.length == 6) {
                        ctm.concatenate(new AffineTransform(v));
                    }
                    items.add(op);
                    break;
                default:
                    items.add(op);
            }
        }
        if (path != null) {
            items.add(path.tokens);
        }
        if (text != null) {
            items.add(text);
        }
        for (Object item : items) {
            if (item instanceof Obj) {
                ((Obj) item).owner = this;
            }
        }
    }

    /** An object read from the stream, drawn under ctm inside the open sequences. */
    private Obj read(AffineTransform ctm, List<Mark> open, int type, List<Object> tokens) {
        Obj o = new Obj(page, type, open);
        o.tokens = tokens;
        o.matrix = new AffineTransform(ctm);
        return o;
    }

    private static void pop(List<Mark> open) {
        if (!open.isEmpty()) {
            open.remove(open.size() - 1);
        }
    }

    /** The numeric operands, or fewer values when some are not numbers. */
    private static float[] numbers(List<Object> operands) {
        float[] v = new float[operands.size()];
        int n = 0;
        for (Object o : operands) {
            if (o instanceof COSNumber) {
                v[n++] = ((COSNumber) o).floatValue();
            }
        }
        return n == v.length ? v : new float[0];
    }

    private static int xobjectType(COSDictionary xobjects, Object name) {
        COSBase x = xobjects != null && name instanceof COSName ? xobjects.getDictionaryObject((COSName) name) : null;
        if (!(x instanceof COSDictionary)) {
            return PageObject.TYPE_ALL;
        }
        COSName subtype = ((COSDictionary) x).getCOSName(COSName.SUBTYPE);
        return COSName.IMAGE.equals(subtype) ? PageObject.TYPE_IMAGE
                : COSName.FORM.equals(subtype) ? PageObject.TYPE_FORMXOBJECT : PageObject.TYPE_ALL;
    }

    /** The tag of a BMC or BDC operator. */
    private static Mark mark(PDResources res, List<Object> op) {
        String tag = op.get(0) instanceof COSName ? ((COSName) op.get(0)).getName() : "";
        Object param = op.size() > 2 ? op.get(1) : null;
        if (param instanceof COSDictionary) {
            return new Mark(tag, MarkedContent.PARAMTYPE_DIRECTDICT, (COSDictionary) param, null);
        }
        if (param instanceof COSName) {
            PDPropertyList list = res == null ? null : res.getProperties((COSName) param);
            return new Mark(tag, MarkedContent.PARAMTYPE_PROPERTIESDICT, list == null ? null : list.getCOSObject(),
                    (COSName) param);
        }
        return new Mark(tag, MarkedContent.PARAMTYPE_NONE, null, null);
    }

    /** Adds the points of one path construction operator, with v its operands. */
    private static void addPoints(List<PathData.Point> points, String name, float[] v) {
        PathData.Point last = points.isEmpty() ? null : points.get(points.size() - 1);
        float x = last == null ? 0 : last.x;
        float y = last == null ? 0 : last.y;
        int bezier = PDFPoint.TYPE_BEZIERTO;
        if (name.equals("h")) {
            if (last != null) {
                last.type |= PDFPoint.TYPE_CLOSEFIGURE;
            }
        } else if (name.equals("m") && v.length == 2) {
            points.add(new PathData.Point(v[0], v[1], PDFPoint.TYPE_MOVETO));
        } else if (name.equals("l") && v.length == 2) {
            points.add(new PathData.Point(v[0], v[1], PDFPoint.TYPE_LINETO));
        } else if (name.equals("c") && v.length == 6) {
            add(points, bezier, v[0], v[1], v[2], v[3], v[4], v[5]);
        } else if (name.equals("v") && v.length == 4) {
            add(points, bezier, x, y, v[0], v[1], v[2], v[3]);
        } else if (name.equals("y") && v.length == 4) {
            add(points, bezier, v[0], v[1], v[2], v[3], v[2], v[3]);
        } else if (name.equals("re") && v.length == 4) {
            points.add(new PathData.Point(v[0], v[1], PDFPoint.TYPE_MOVETO));
            add(points, PDFPoint.TYPE_LINETO, v[0] + v[2], v[1], v[0] + v[2], v[1] + v[3], v[0], v[1] + v[3]);
            points.get(points.size() - 1).type |= PDFPoint.TYPE_CLOSEFIGURE;
        }
    }

    private static void add(List<PathData.Point> points, int type, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new PathData.Point(xy[i], xy[i + 1], type));
        }
    }

    /** Reads the fill mode and stroke state of a path painting operator. */
    private static void setPaint(Obj o, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        o.strokeOn = !lower.startsWith("f") && !lower.equals("n");
        o.fillMode = name.endsWith("*") ? PathObject.FILLMODE_ALTERNATE
                : lower.equals("f") || lower.equals("b") ? PathObject.FILLMODE_WINDING : PathObject.FILLMODE_NONE;
        if ((name.equals("s") || name.startsWith("b")) && !o.path.isEmpty()) {
            o.path.get(o.path.size() - 1).type |= PDFPoint.TYPE_CLOSEFIGURE;
        }
    }

    /** Rewrites the page's content from the list. */
    void generate() throws IOException, NoninvertibleTransformException {
        PDResources res = resources(page.page);
        List<Object> out = new ArrayList<>();
        List<Mark> open = new ArrayList<>();
        Deque<AffineTransform> saved = new ArrayDeque<>();
        AffineTransform ctm = new AffineTransform();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Obj) {
                Obj o = (Obj) item;
                closeMarks(open, o.marks.items, out);
                for (Mark m : o.marks.items.subList(open.size(), o.marks.items.size())) {
                    writeMark(m, res, out);
                    open.add(m);
                }
                write(o, ctm, res, out);
                closeMarks(open, nextMarks(i + 1), out);
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Object> op = (List<Object>) item;
            String name = ((Operator) op.get(op.size() - 1)).getName();
            float[] v = numbers(op.subList(0, op.size() - 1));
            if (name.equals("q")) {
                saved.push(new AffineTransform(ctm));
            } else if (name.equals("Q") && !saved.isEmpty()) {
                ctm = saved.pop();
            } else if (name.equals("cm") && v.length == 6) {
                ctm.concatenate(new AffineTransform(v));
            }
            out.addAll(op);
        }
        closeMarks(open, Collections.emptyList(), out);
        writeContents(page, out);
        parsedFrom = contents();
    }

    private List<Mark> nextMarks(int from) {
        for (int i = from; i < items.size(); i++) {
            if (items.get(i) instanceof Obj) {
                return ((Obj) items.get(i)).marks.items;
            }
        }
        return Collections.emptyList();
    }

    /** Ends the open sequences that want does not begin with. */
    private static void closeMarks(List<Mark> open, List<Mark> want, List<Object> out) {
        int keep = 0;
        while (keep < open.size() && keep < want.size() && open.get(keep) == want.get(keep)) {
            keep++;
        }
        while (open.size() > keep) {
            open.remove(open.size() - 1);
            out.add(Operator.getOperator("EMC"));
        }
    }

    private static void writeMark(Mark m, PDResources res, List<Object> out) {
        out.add(COSName.getPDFName(m.tag));
        if (m.paramType == MarkedContent.PARAMTYPE_NONE) {
            out.add(Operator.getOperator("BMC"));
            return;
        }
        if (m.paramType == MarkedContent.PARAMTYPE_DIRECTDICT) {
            out.add(m.dict);
        } else {
            out.add(propertiesName(m, res));
        }
        out.add(Operator.getOperator("BDC"));
    }

    /** The /Properties name of a mark's dictionary, added to the resources when it has none. */
    private static COSName propertiesName(Mark m, PDResources res) {
        if (m.dict == null) {
            return m.name;
        }
        for (COSName n : res.getPropertiesNames()) {
            PDPropertyList list = res.getProperties(n);
            if (list != null && list.getCOSObject() == m.dict) {
                m.name = n;
                return n;
            }
        }
        m.name = res.add(PDPropertyList.create(m.dict));
        return m.name;
    }

    private static void write(Obj o, AffineTransform ctm, PDResources res, List<Object> out)
            throws NoninvertibleTransformException {
        if (!o.changed) {
            out.addAll(o.tokens);
            return;
        }
        AffineTransform a = ctm.createInverse();
        a.concatenate(o.matrix);
        op(out, "q");
        if (!a.isIdentity()) {
            op(out, "cm", (float) a.getScaleX(), (float) a.getShearY(), (float) a.getShearX(),
                    (float) a.getScaleY(), (float) a.getTranslateX(), (float) a.getTranslateY());
        }
        if (o.tokens == null) {
            op(out, "w", 1);
            out.add(new COSArray());
            op(out, "d", 0);
        }
        if (o.fill != null) {
            op(out, "rg", o.fill);
        }
        if (o.stroke != null) {
            op(out, "RG", o.stroke);
        }
        if (o.type == PageObject.TYPE_PATH) {
            writePath(o, out);
        } else if (o.image != null) {
            out.add(res.add(o.image));
            op(out, "Do");
        } else if (o.tokens != null) {
            out.addAll(o.tokens);
        }
        op(out, "Q");
    }

    private static void writePath(Obj o, List<Object> out) {
        segments(o.path, (name, v) -> op(out, name, v));
        String[] paint = o.strokeOn ? new String[] {"S", "B*", "B"} : new String[] {"n", "f*", "f"};
        op(out, paint[o.fillMode]);
    }

    interface PathOps {
        void add(String op, float... xy);
    }

    /**
     * The path's points as content-stream path operators (m, l, c, h) with their operands: the
     * first point and each MOVETO start a figure.
     */
    static void segments(List<PathData.Point> path, PathOps out) {
        for (int i = 0; i < path.size(); i++) {
            PathData.Point p = path.get(i);
            int kind = p.type & ~PDFPoint.TYPE_CLOSEFIGURE;
            if (kind == PDFPoint.TYPE_BEZIERTO && i + 2 < path.size()) {
                PathData.Point p2 = path.get(++i);
                PathData.Point p3 = path.get(++i);
                out.add("c", p.x, p.y, p2.x, p2.y, p3.x, p3.y);
                p = p3;
            } else {
                out.add(kind == PDFPoint.TYPE_MOVETO || i == 0 ? "m" : "l", p.x, p.y);
            }
            if ((p.type & PDFPoint.TYPE_CLOSEFIGURE) != 0) {
                out.add("h");
            }
        }
    }

    /** Appends numeric operands and an operator. */
    private static void op(List<Object> out, String name, float... operands) {
        for (float f : operands) {
            out.add(f == (int) f ? COSInteger.get((int) f) : new COSFloat(f));
        }
        out.add(Operator.getOperator(name));
    }

    /** Replaces the page's content streams with one stream of tokens. */
    static void writeContents(Page page, List<Object> tokens) throws IOException {
        PDStream stream = new PDStream(page.doc.pd);
        try (OutputStream os = stream.createOutputStream(COSName.FLATE_DECODE)) {
            new ContentStreamWriter(os).writeTokens(tokens);
        }
        page.page.setContents(stream);
        page.doc.touch();
    }

    /** The page's own resources, copied from an ancestor's when it has none of its own. */
    static PDResources resources(PDPage page) {
        if (page.getCOSObject().getCOSDictionary(COSName.RESOURCES) == null) {
            PDResources inherited = page.getResources();
            page.setResources(new PDResources(inherited == null ? new COSDictionary()
                    : new COSDictionary(inherited.getCOSObject())));
        }
        return page.getResources();
    }

    /** An image XObject of pixels, with a soft mask only when some pixel is not opaque. */
    static PDImageXObject image(PDDocument doc, BufferedImage pixels) throws IOException {
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        int[] argb = pixels.getRGB(0, 0, w, h, null, 0, w);
        boolean opaque = true;
        for (int c : argb) {
            opaque &= c >>> 24 == 0xFF;
        }
        BufferedImage img = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, argb, 0, w);
        return LosslessFactory.createFromImage(doc, img);
    }
}
