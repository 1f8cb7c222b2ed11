/*
 * Part of the stand-in for the absent native engine (see README): actions, as PDF action
 * dictionaries (ActionRef). It also holds what the action kinds' shadows share: reading and writing
 * entries, field lists, file specifications and destinations. A destination's params are the
 * numbers of its PDF array in order (XYZ left top zoom, FitR left bottom right top ...). A go-to
 * destination names its page by reference once the action belongs to a document, by number
 * before; a remote or embedded go-to's always by number. A destination given by name is read
 * through the document's named destinations.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.action.PDFDestination;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFAction.class)
public class ShadowPDFAction {
    /** The PDF names of the PDFDestination.ZOOM_* modes, by mode. */
    static final COSName NEW_WINDOW = COSName.getPDFName("NewWindow");
    private static final String[] ZOOMS = {null, "XYZ", "Fit", "FitH", "FitV", "FitR", "FitB", "FitBH", "FitBV"};

    @Implementation
    protected static int Na_getActionType(long handle, Integer type) {
        ActionRef a = ActionRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(type, a.type());
        return 0;
    }

    @Implementation
    protected static int Na_newAction(int type, Long handle) {
        if (type < PDFAction.TYPE_GOTO || type > PDFAction.TYPE_IMPORTDATA) {
            return PDFException.ERRCODE_PARAM;
        }
        Out.set(handle, ActionRef.handle(null, ActionRef.newAction(type)));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (Handles.get(handle, ActionRef.class) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    /** Applies change to the action of handle and marks its document changed. */
    static int edit(long handle, Consumer<COSDictionary> change) {
        ActionRef a = ActionRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        change.accept(a.dict);
        if (a.doc != null) {
            a.doc.touch();
        }
        return 0;
    }

    /** The action dictionary of handle with the status into err, or null. */
    static COSDictionary read(long handle, Object err) {
        ActionRef a = ActionRef.of(handle);
        Out.set(err, a == null ? Status.BAD_HANDLE : 0);
        return a == null ? null : a.dict;
    }

    /** The name or string under key, or null. */
    static String text(long handle, COSName key, Object err) {
        COSDictionary d = read(handle, err);
        return d == null ? null : d.getNameAsString(key);
    }

    static int setText(long handle, COSName key, String value) {
        return edit(handle, d -> d.setString(key, value));
    }

    static int flag(long handle, COSName key, boolean dflt, Object out) {
        COSDictionary d = read(handle, null);
        Out.set(out, d != null && d.getBoolean(key, dflt));
        return d == null ? Status.BAD_HANDLE : 0;
    }

    static int setFlag(long handle, COSName key, boolean value) {
        return edit(handle, d -> d.setBoolean(key, value));
    }

    static int integer(long handle, COSName key, Object out) {
        COSDictionary d = read(handle, null);
        Out.set(out, d == null ? 0 : d.getInt(key, 0));
        return d == null ? Status.BAD_HANDLE : 0;
    }

    static int setInteger(long handle, COSName key, int value) {
        return edit(handle, d -> d.setInt(key, value));
    }

    /** The field names under key (one field or an array of them), fields given as dictionaries by full name. */
    static String[] fields(long handle, COSName key, Object err) {
        COSDictionary d = read(handle, err);
        if (d == null) {
            return null;
        }
        COSBase v = d.getDictionaryObject(key);
        COSArray list = v instanceof COSArray ? (COSArray) v : new COSArray();
        if (v != null && list != v) {
            list.add(v);
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fieldName(list.getObject(i));
        }
        return names;
    }

    private static String fieldName(COSBase v) {
        return v instanceof COSString ? ((COSString) v).getString()
            : FormRef.fullName(v instanceof COSDictionary ? (COSDictionary) v : null);
    }

    static int setFields(long handle, COSName key, String[] names) {
        return edit(handle, d -> {
            COSArray list = new COSArray();
            for (String n : names) {
                list.add(new COSString(n));
            }
            d.setItem(key, list);
        });
    }

    /** The attachment handle of the file specification under key, 0 for none or an action of no document. */
    static int attachment(long handle, COSName key, Object out) {
        ActionRef a = ActionRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        COSDictionary spec = a.dict.getCOSDictionary(key);
        Out.set(out, spec == null || a.doc == null ? 0
            : AttachmentRef.handle(a.doc, new PDComplexFileSpecification(spec)));
        return 0;
    }

    /** Puts the attachment's file specification under key; the action then belongs to its document. */
    static int setAttachment(long handle, COSName key, long attachment) {
        ActionRef a = ActionRef.of(handle);
        AttachmentRef f = AttachmentRef.of(attachment);
        if (a == null || f == null) {
            return Status.BAD_HANDLE;
        }
        a.dict.setItem(key, f.spec);
        if (a.doc == null) {
            a.attach(f.doc);
        }
        a.doc.touch();
        return 0;
    }

    /** The file name of the file specification under key, or null. */
    static String fileName(long handle, COSName key, Object err) {
        COSDictionary d = read(handle, err);
        try {
            PDFileSpecification f = d == null ? null : PDFileSpecification.createFS(d.getDictionaryObject(key));
            return f == null ? null : f.getFile();
        } catch (IOException e) {
            Out.set(err, Status.of(e));
            return null;
        }
    }

    /** The destination name under /D, or null when /D is an explicit destination. */
    static String destName(long handle, Object err) {
        COSDictionary d = read(handle, err);
        return d == null || d.getDictionaryObject(COSName.D) instanceof COSArray ? null : d.getNameAsString(COSName.D);
    }

    /** Fills out from the destination under /D. */
    static int destination(long handle, PDFDestination out) {
        ActionRef a = ActionRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        COSBase d = a.dict.getDictionaryObject(COSName.D);
        try {
            if (a.type() == PDFAction.TYPE_GOTO && a.doc != null && d != null && !(d instanceof COSArray)) {
                PDPageDestination named = a.doc.pd.getDocumentCatalog()
                    .findNamedDestinationPage((PDNamedDestination) PDDestination.create(d));
                d = named == null ? null : named.getCOSObject();
            }
        } catch (IOException e) {
            return Status.of(e);
        }
        if (!(d instanceof COSArray) || ((COSArray) d).size() < 2) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        COSArray dest = (COSArray) d;
        COSBase page = dest.getObject(0);
        int index = -1;
        if (page instanceof COSInteger) {
            index = ((COSInteger) page).intValue();
        } else if (page instanceof COSDictionary && a.doc != null) {
            index = a.doc.pd.getPages().indexOf(new PDPage((COSDictionary) page));
        }
        int mode = Arrays.asList(ZOOMS).indexOf(dest.getName(1));
        float[] params = new float[dest.size() - 2];
        for (int i = 0; i < params.length; i++) {
            COSBase p = dest.getObject(i + 2);
            params[i] = p instanceof COSNumber ? ((COSNumber) p).floatValue() : 0;
        }
        Out.field(out, "pageIndex", index);
        Out.field(out, "zoomMode", Math.max(mode, 0));
        Out.field(out, "params", params);
        return 0;
    }

    /** Writes dest under /D. */
    static int setDestination(long handle, PDFDestination dest) {
        ActionRef a = ActionRef.of(handle);
        int mode = dest.getZoomMode();
        boolean fit = mode == PDFDestination.ZOOM_FITPAGE || mode == PDFDestination.ZOOM_FITCONTENT;
        if (a == null || mode < PDFDestination.ZOOM_FACTOR || mode > PDFDestination.ZOOM_FITCONTENTHEIGHT
            || !fit && dest.getParams() == null) {
            return PDFException.ERRCODE_PARAM;
        }
        COSArray d = new COSArray();
        d.add(COSInteger.get(dest.getPageIndex()));
        d.add(COSName.getPDFName(ZOOMS[mode]));
        if (!fit) {
            for (float p : dest.getParams()) {
                d.add(new COSFloat(p));
            }
        }
        int ret = edit(handle, x -> x.setItem(COSName.D, d));
        if (a.doc != null) {
            a.attach(a.doc);
        }
        return ret;
    }
}
