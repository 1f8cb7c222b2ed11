/*
 * Part of the stand-in for the absent native engine (see README): annotations. What the
 * annotation shadows share: the lookup of an annotation handle with the status it gives, the
 * page's /Annots list, colours (0xRRGGBB) and dates, deep copies of annotation dictionaries (for
 * archives and FDF) and the annotations that answer to another one through /IRT (replies, state
 * annotations and group members).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.utils.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.FDFParser;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.fdf.FDFDictionary;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.DateConverter;

public final class Annots {
    /** The subtypes that Annot.create knows. */
    static final List<String> SUBTYPES = List.of("Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon",
            "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "PSInk",
            "3D");
    static final List<String> NOT_MARKUP = List.of("Link", "Popup", "Movie", "Widget", "Screen", "PrinterMark",
            "TrapNet", "Watermark", "3D", "PSInk");
    /** State names by model (Markup.STATEMODEL_*) and state (Markup.STATE_*). */
    static final List<String> MODELS = List.of("Marked", "Review");
    static final List<List<String>> STATES = List.of(List.of("Marked", "Unmarked"),
            List.of("Accepted", "Rejected", "Cancelled", "Completed", "None"));
    static final int REPLY = 0;
    static final int STATE = 1;
    static final int GROUP = 2;
    static final COSName IRT = COSName.getPDFName("IRT");
    static final COSName RT = COSName.getPDFName("RT");
    static final COSName GROUP_NAME = COSName.getPDFName("Group");

    private Annots() {
    }

    /** A job on an annotation: its status. */
    interface Job {
        int run(AnnotRef a, COSDictionary d) throws Exception;
    }

    /** A getter of an annotation: its value, or null for "not there". */
    interface Getter<T> {
        T get(AnnotRef a, COSDictionary d) throws Exception;
    }

    /** The index of name in names; -1 also for no name. */
    static int indexOf(List<String> names, String name) {
        return name == null ? -1 : names.indexOf(name);
    }

    static COSName name(String s) {
        return COSName.getPDFName(s);
    }

    /** Runs job on the annotation of handle; a change (status 0) marks the document modified. */
    static int edit(long handle, Job job) {
        int ret = read(handle, job);
        if (ret == 0) {
            AnnotRef.of(handle).page.doc.touch();
        }
        return ret;
    }

    /** Runs job on the annotation of handle without marking a change. */
    static int read(long handle, Job job) {
        AnnotRef a = AnnotRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return job.run(a, a.annot.getCOSObject());
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    /** The value getter gives, its status in ret: -14 when it gives null. */
    static <T> T value(long handle, Integer ret, Getter<T> getter) {
        AnnotRef a = AnnotRef.of(handle);
        if (a == null) {
            Out.set(ret, Status.BAD_HANDLE);
            return null;
        }
        try {
            T v = getter.get(a, a.annot.getCOSObject());
            Out.set(ret, v == null ? PDFException.ERRCODE_NOTFOUND : 0);
            return v;
        } catch (Exception e) {
            Out.set(ret, Status.of(e));
            return null;
        }
    }

    /** The annotations of page, in /Annots order. */
    static List<PDAnnotation> list(Page page) throws IOException {
        return page.page.getAnnotations();
    }

    static long handle(Page page, PDAnnotation annot) {
        return AnnotRef.handle(page, annot);
    }

    // ---- colours and dates ----

    /** 0xRRGGBB of a PDF colour array (gray, RGB or CMYK), or -1 for none. */
    static long rgb(COSArray c) {
        return c == null || c.size() == 0 ? -1 : rgb(c.toFloatArray());
    }

    /** 0xRRGGBB of PDF colour components (gray, RGB or CMYK, by their count). */
    static long rgb(float[] v) {
        float r;
        float g;
        float b;
        if (v.length >= 4) {
            r = (1 - v[0]) * (1 - v[3]);
            g = (1 - v[1]) * (1 - v[3]);
            b = (1 - v[2]) * (1 - v[3]);
        } else if (v.length == 3) {
            r = v[0];
            g = v[1];
            b = v[2];
        } else {
            r = v[0];
            g = v[0];
            b = v[0];
        }
        return ((long) Math.round(r * 255) << 16) | ((long) Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** The PDF RGB array of 0xRRGGBB. */
    static COSArray color(long rgb) {
        COSArray a = new COSArray();
        a.setFloatArray(components(rgb));
        return a;
    }

    static float[] components(long rgb) {
        return new float[] {((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f};
    }

    /** A PDF date string of d. */
    static String date(DateTime d) {
        return DateConverter.toString(Signing.calendar(d));
    }

    /** Fills d from a PDF date string; false when there is none or it cannot be read. */
    static boolean date(String s, DateTime d) {
        Calendar c = s == null ? null : DateConverter.toCalendar(s);
        if (c != null) {
            Signing.fill(d, c);
        }
        return c != null;
    }

    /** The current time as a PDF date. */
    static String now() {
        return DateConverter.toString(Calendar.getInstance());
    }

    // ---- new annotations and relations ----

    /** A new annotation dictionary of subtype on page at rect, with the entries every annotation gets. */
    static COSDictionary create(Page page, String subtype, PDRectangle rect) {
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.TYPE, COSName.ANNOT);
        d.setName(COSName.SUBTYPE, subtype);
        d.setItem(COSName.RECT, rect.getCOSArray());
        d.setItem(COSName.P, page.page.getCOSObject());
        d.setString(COSName.NM, UUID.randomUUID().toString());
        d.setString(COSName.M, now());
        if (!"Popup".equals(subtype)) {
            d.setInt(COSName.F, Annot.FLAG_PRINT);
        }
        if (!NOT_MARKUP.contains(subtype)) {
            d.setString(COSName.CREATION_DATE, now());
        }
        return d;
    }

    /** Puts d into the page's /Annots at index (appended when out of range); its handle. */
    static long insert(Page page, COSDictionary d, int index) throws IOException {
        COSArray annots = page.page.getCOSObject().getCOSArray(COSName.ANNOTS);
        if (annots == null) {
            annots = new COSArray();
            page.page.getCOSObject().setItem(COSName.ANNOTS, annots);
        }
        annots.add(index < 0 || index > annots.size() ? annots.size() : index, d);
        d.setItem(COSName.P, page.page.getCOSObject());
        page.doc.touch();
        return handle(page, PDAnnotation.createAnnotation(d));
    }

    /** The kind (REPLY, STATE or GROUP) in which d answers to another annotation, or -1. */
    static int kind(COSDictionary d) {
        if (!(d.getDictionaryObject(IRT) instanceof COSDictionary)) {
            return -1;
        }
        if (GROUP_NAME.equals(d.getCOSName(RT))) {
            return GROUP;
        }
        return d.containsKey(COSName.getPDFName("StateModel")) ? STATE : REPLY;
    }

    /** The annotations of a's page that answer to a in kind, in /Annots order. */
    static List<PDAnnotation> related(AnnotRef a, int kind) throws IOException {
        List<PDAnnotation> out = new ArrayList<>();
        for (PDAnnotation x : list(a.page)) {
            COSDictionary d = x.getCOSObject();
            if (d.getDictionaryObject(IRT) == a.annot.getCOSObject() && kind(d) == kind) {
                out.add(x);
            }
        }
        return out;
    }

    /**
     * A new Text annotation that answers to a as a reply or a state annotation, put at index; its
     * rectangle is a's upper left corner, with no area, so it covers nothing of a.
     */
    static long answer(AnnotRef a, int kind, int index) throws IOException {
        PDRectangle corner = a.annot.getRectangle();
        COSDictionary d = create(a.page, "Text", new PDRectangle(corner.getLowerLeftX(), corner.getUpperRightY(), 0, 0));
        d.setItem(IRT, a.annot.getCOSObject());
        d.setInt(COSName.F, Annot.FLAG_PRINT | Annot.FLAG_NOZOOM | Annot.FLAG_NOROTATE
                | (kind == STATE ? Annot.FLAG_HIDDEN : 0));
        return insert(a.page, d, index);
    }

    /**
     * Removes annot from its page, with its popup and, in turn, its replies and state
     * annotations; members of a group it heads leave the group. Their handles are freed.
     */
    static void remove(Page page, COSDictionary annot) throws IOException {
        List<COSDictionary> gone = new ArrayList<>();
        gone.add(annot);
        for (int i = 0; i < gone.size(); i++) {
            COSDictionary target = gone.get(i);
            if (target.getDictionaryObject(COSName.POPUP) instanceof COSDictionary) {
                gone.add((COSDictionary) target.getDictionaryObject(COSName.POPUP));
            }
            for (PDAnnotation x : list(page)) {
                COSDictionary d = x.getCOSObject();
                if (d.getDictionaryObject(IRT) == target && !gone.contains(d)) {
                    if (kind(d) == GROUP) {
                        d.removeItem(IRT);
                        d.removeItem(RT);
                    } else {
                        gone.add(d);
                    }
                }
            }
        }
        COSArray annots = page.page.getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = annots.size() - 1; i >= 0; i--) {
            if (gone.contains(annots.getObject(i))) {
                annots.remove(i);
            }
        }
        for (COSDictionary d : gone) {
            Handles.remove(Handles.find(d));
        }
        page.doc.touch();
    }

    // ---- copies and FDF ----

    /**
     * A deep copy of an annotation dictionary, in fresh objects of no document: /P, /Parent,
     * /Popup and /IRT are left out (they tie it to a page, a field or other annotations; see
     * relink). Objects met twice, within one copy or across copies that share memo, are copied
     * once.
     */
    static COSBase copy(COSBase base, Map<COSBase, COSBase> memo) throws IOException {
        if (base instanceof COSObject) {
            base = ((COSObject) base).getObject();
        }
        if (!(base instanceof COSDictionary) && !(base instanceof COSArray)) {
            return base;
        }
        COSBase done = memo.get(base);
        if (done != null) {
            return done;
        }
        if (base instanceof COSArray) {
            COSArray to = new COSArray();
            memo.put(base, to);
            for (COSBase item : (COSArray) base) {
                to.add(copy(item, memo));
            }
            return to;
        }
        COSDictionary from = (COSDictionary) base;
        COSDictionary to = from instanceof COSStream ? new COSStream() : new COSDictionary();
        memo.put(base, to);
        for (Map.Entry<COSName, COSBase> e : from.entrySet()) {
            if (e.getKey() != COSName.P && e.getKey() != COSName.PARENT && e.getKey() != COSName.POPUP
                    && e.getKey() != IRT) {
                to.setItem(e.getKey(), copy(e.getValue(), memo));
            }
        }
        if (from instanceof COSStream) {
            try (InputStream in = ((COSStream) from).createRawInputStream();
                    OutputStream out = ((COSStream) to).createRawOutputStream()) {
                in.transferTo(out);
            }
        }
        return to;
    }

    /** Copies of annotation dictionaries, with the /IRT links among them kept. */
    static List<COSDictionary> copy(List<COSDictionary> annots) throws IOException {
        Map<COSBase, COSBase> memo = new IdentityHashMap<>();
        List<COSDictionary> out = new ArrayList<>();
        for (COSDictionary d : annots) {
            out.add((COSDictionary) copy(d, memo));
        }
        for (int i = 0; i < annots.size(); i++) {
            COSBase target = memo.get(annots.get(i).getDictionaryObject(IRT));
            if (target != null) {
                out.get(i).setItem(IRT, target);
            }
        }
        return out;
    }

    /** An FDF file of copies of annots, each with the index of its page; file names the PDF, or is null. */
    static byte[] toFdf(List<COSDictionary> annots, List<Integer> pages, String file) throws IOException {
        try (FDFDocument fdf = new FDFDocument()) {
            FDFDictionary dict = fdf.getCatalog().getFDF();
            if (file != null) {
                PDSimpleFileSpecification spec = new PDSimpleFileSpecification();
                spec.setFile(file);
                dict.setFile(spec);
            }
            COSArray array = new COSArray();
            List<COSDictionary> copies = copy(annots);
            for (int i = 0; i < copies.size(); i++) {
                copies.get(i).setInt(COSName.PAGE, pages.get(i));
                array.add(copies.get(i));
            }
            dict.getCOSObject().setItem(COSName.ANNOTS, array);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fdf.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Puts copies of the annotations of an FDF file on doc's pages: on page when it is given, else
     * on the page of each one's /Page (those of pages doc lacks are left out). Their handles.
     */
    static List<Long> fromFdf(Doc doc, byte[] data, Page page) throws IOException {
        List<Long> handles = new ArrayList<>();
        try (FDFDocument fdf = new FDFParser(new RandomAccessReadBuffer(data)).parse()) {
            COSArray array = fdf.getCatalog().getFDF().getCOSObject().getCOSArray(COSName.ANNOTS);
            List<COSDictionary> annots = new ArrayList<>();
            for (int i = 0; array != null && i < array.size(); i++) {
                if (array.getObject(i) instanceof COSDictionary) {
                    annots.add((COSDictionary) array.getObject(i));
                }
            }
            for (COSDictionary d : copy(annots)) {
                int index = d.getInt(COSName.PAGE, 0);
                d.removeItem(COSName.PAGE);
                Page to = page != null ? page
                        : index >= 0 && index < doc.pd.getNumberOfPages() ? Page.of(doc.pageHandle(doc.pd.getPage(index)))
                        : null;
                if (to != null) {
                    handles.add(insert(to, d, -1));
                }
            }
        }
        return handles;
    }
}
