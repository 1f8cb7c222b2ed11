/*
 * Part of the stand-in for the absent native engine (see README): signature fields, their
 * properties, appearance, signing and verifying (see Signing).
 */
package engine;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.pdf.signature.SignatureHandler;
import com.zaltero.gsdk.utils.DateTime;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Signature.class)
public class ShadowSignature {
    @RealObject
    private Signature real;

    @Implementation
    protected static int Na_registerDefaultHandler() {
        Signing.defaultHandler = true;
        return 0;
    }

    @Implementation
    protected static int Na_registerHandler(String filter, String subFilter, SignatureHandler handler) {
        Signing.handlers.put(filter + "/" + (subFilter == null ? "" : subFilter), handler);
        return 0;
    }

    @Implementation
    protected int Na_getFlags(long handle, String key, Long out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        if ("apFlag".equals(key)) {
            Out.set(out, sig.apFlags);
        } else if ("annotFlag".equals(key)) {
            Out.set(out, sig.widget().getAnnotationFlags());
        } else {
            return PDFException.ERRCODE_PARAM;
        }
        return 0;
    }

    @Implementation
    protected int Na_setFlags(long handle, String key, long value) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        if ("apFlag".equals(key)) {
            sig.apFlags = value;
        } else if ("annotFlag".equals(key)) {
            sig.widget().setAnnotationFlags((int) value);
            sig.doc().touch();
        } else {
            return PDFException.ERRCODE_PARAM;
        }
        return 0;
    }

    /** The image of the appearance, or null when none is set. */
    @Implementation
    protected Bitmap Na_getBitmap(long handle, Integer out) {
        Signing.Sig sig = Signing.of(handle);
        Out.set(out, sig == null ? Status.BAD_HANDLE : 0);
        return sig == null || sig.image == null ? null : Bitmaps.toBitmap(sig.image);
    }

    @Implementation
    protected int Na_setBitmap(long handle, Bitmap bitmap) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        sig.image = Bitmaps.toImage(bitmap);
        return 0;
    }

    @Implementation
    protected int Na_setImage(long handle, long img) {
        Signing.Sig sig = Signing.of(handle);
        ImageData image = ImageData.of(img);
        if (sig == null || image == null) {
            return Status.BAD_HANDLE;
        }
        sig.image = image.frame();
        return 0;
    }

    @Implementation
    protected String Na_getString(long handle, String key, Integer out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            Out.set(out, Status.BAD_HANDLE);
            return null;
        }
        PDSignature v = sig.value();
        Out.set(out, 0);
        switch (key) {
            case "filter":
                return v.getFilter();
            case "subFilter":
                return v.getSubFilter();
            case "signer":
                return v.getName();
            case "location":
                return v.getLocation();
            case "reason":
                return v.getReason();
            case "contactInfo":
                return v.getContactInfo();
            case "text":
                return sig.text;
            case "dn":
                try {
                    return Signing.dn(sig);
                } catch (Exception e) {
                    Out.set(out, Status.of(e));
                    return null;
                }
            default:
                Out.set(out, PDFException.ERRCODE_PARAM);
                return null;
        }
    }

    @Implementation
    protected int Na_setString(long handle, String key, String str) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        PDSignature v = sig.value();
        switch (key) {
            case "filter":
                v.setFilter(COSName.getPDFName(str));
                break;
            case "subFilter":
                v.getCOSObject().setName(COSName.SUB_FILTER, str);
                break;
            case "signer":
                v.setName(str);
                break;
            case "location":
                v.setLocation(str);
                break;
            case "reason":
                v.setReason(str);
                break;
            case "contactInfo":
                v.setContactInfo(str);
                break;
            case "text":
                sig.text = str;
                break;
            case "dn":
                sig.dn = str;
                break;
            default:
                return PDFException.ERRCODE_PARAM;
        }
        if (sig.signed()) {
            sig.doc().touch();
        }
        return 0;
    }

    @Implementation
    protected int Na_getCreationDateTime(long handle, DateTime tm) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        if (sig.value().getSignDate() == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Signing.fill(tm, sig.value().getSignDate());
        return 0;
    }

    @Implementation
    protected int Na_setCreationDateTime(long handle, DateTime tm) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        sig.value().setSignDate(Signing.calendar(tm));
        if (sig.signed()) {
            sig.doc().touch();
        }
        return 0;
    }

    @Implementation
    protected int Na_setDefaultContentsLength(long handle, long value) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        sig.contentsLength = (int) value;
        return 0;
    }

    @Implementation
    protected int Na_getPageIndex(long handle, Integer out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(out, sig.ref.page.index());
        return 0;
    }

    @Implementation
    protected int Na_getState(long handle, Integer out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(out, Signing.state(sig, real));
            return 0;
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected boolean Na_isSigned(long handle, Integer out) {
        Signing.Sig sig = Signing.of(handle);
        Out.set(out, sig == null ? Status.BAD_HANDLE : 0);
        return sig != null && sig.signed();
    }

    @Implementation
    protected int Na_startSign(long handle, long fileHandle, Long out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null || FileData.of(fileHandle) == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(out, () -> Signing.sign(sig, real, fileHandle));
    }

    /** Verifies the value; the result is the state (getState) of the signature. */
    @Implementation
    protected int Na_startVerify(long handle, Long out) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(out, () -> Signing.state(sig, real) == Signature.STATE_UNKNOWN
                ? PDFException.ERRCODE_UNKNOWNHANDLER : 0);
    }

    /** Takes the value off the field; its properties stay for a new signing. */
    @Implementation
    protected int Na_clear(long handle) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        if (sig.signed()) {
            sig.pending = sig.value();
            sig.pending.getCOSObject().removeItem(COSName.CONTENTS);
            sig.pending.getCOSObject().removeItem(COSName.BYTERANGE);
            sig.field.removeItem(COSName.V);
            sig.doc().touch();
        }
        return 0;
    }

    /** Gives the value its default filter, sub-filter and the date of now where unset. */
    @Implementation
    protected int Na_initValue(long handle) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        Signing.init(sig.value());
        return 0;
    }

    @Implementation
    protected int Na_remove(long handle) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        Signing.remove(sig);
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_resetAppearance(long handle) {
        Signing.Sig sig = Signing.of(handle);
        if (sig == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Signing.appearance(sig);
            return 0;
        } catch (Exception e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_draw(long handle, long context, long renderer) {
        Signing.Sig sig = Signing.of(handle);
        RenderContextData ctx = RenderContextData.of(context);
        RendererData r = RendererData.of(renderer);
        if (sig == null || ctx == null || r == null) {
            return Status.BAD_HANDLE;
        }
        return Raster.renderAnnots(sig.ref.page, ctx, r, a -> a.getCOSObject() == sig.ref.annot.getCOSObject());
    }
}
