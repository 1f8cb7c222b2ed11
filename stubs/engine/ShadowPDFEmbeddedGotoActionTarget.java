/*
 * Part of the stand-in for the absent native engine (see README): the targets of embedded go-to
 * actions, target dictionaries: /R relationship, /N file name, /P page (a number, or a destination
 * name as a string), /A annotation (a number, or a name as a string), /T the next target. A null
 * or empty string leaves its entry out.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFEmbeddedGotoActionTarget;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFEmbeddedGotoActionTarget.class)
public class ShadowPDFEmbeddedGotoActionTarget {

    /** The record behind a target handle. */
    private static final class Target {
        final COSDictionary dict;

        Target(COSDictionary dict) {
            this.dict = dict;
        }
    }

    /** The handle of the target dictionary t, 0 for null. */
    static long handle(COSDictionary t) {
        return t == null ? 0 : Handles.put(t, () -> new Target(t));
    }

    /** The target dictionary of handle, or null. */
    static COSDictionary of(long handle) {
        Target t = Handles.get(handle, Target.class);
        return t == null ? null : t.dict;
    }

    private static void put(COSDictionary t, COSName key, String value, boolean name) {
        if (value == null || value.isEmpty()) {
            t.removeItem(key);
        } else {
            t.setItem(key, name ? COSName.getPDFName(value) : new COSString(value));
        }
    }

    @Implementation
    protected static int Na_createNewTarget(String relationship, String fileName, String destName, String annotName,
        int pageIndex, int annotIndex, Long targetHandle) {
        COSDictionary t = new COSDictionary();
        put(t, COSName.R, relationship, true);
        put(t, COSName.N, fileName, false);
        place(t, COSName.P, destName, pageIndex);
        place(t, COSName.A, annotName, annotIndex);
        Out.set(targetHandle, handle(t));
        return 0;
    }

    /** Puts name under key, or index when name is null or empty and index is not negative. */
    private static void place(COSDictionary t, COSName key, String name, int index) {
        if (name != null && !name.isEmpty()) {
            put(t, key, name, false);
        } else if (index >= 0) {
            t.setInt(key, index);
        }
    }

    private static String text(long handle, COSName key, Integer err) {
        COSDictionary t = of(handle);
        Out.set(err, t == null ? Status.BAD_HANDLE : 0);
        COSBase v = t == null ? null : t.getDictionaryObject(key);
        return t == null || v instanceof COSInteger ? null : t.getNameAsString(key);
    }

    private static int setText(long handle, COSName key, String value, boolean name) {
        COSDictionary t = of(handle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        put(t, key, value, name);
        return 0;
    }

    private static int number(long handle, COSName key, Integer out) {
        COSDictionary t = of(handle);
        COSBase v = t == null ? null : t.getDictionaryObject(key);
        Out.set(out, v instanceof COSInteger ? ((COSInteger) v).intValue() : -1);
        return t == null ? Status.BAD_HANDLE : 0;
    }

    private static int setNumber(long handle, COSName key, int value) {
        COSDictionary t = of(handle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        t.setInt(key, value);
        return 0;
    }

    @Implementation
    protected int Na_getNextTarget(long handle, Long nextTargetHandle) {
        COSDictionary t = of(handle);
        if (t == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(nextTargetHandle, handle(t.getCOSDictionary(COSName.T)));
        return 0;
    }

    @Implementation
    protected int Na_setNextTarget(long handle, long nextTargetHandle) {
        COSDictionary t = of(handle);
        COSDictionary next = of(nextTargetHandle);
        if (t == null || next == null || next == t) {
            return PDFException.ERRCODE_PARAM;
        }
        t.setItem(COSName.T, next);
        return 0;
    }

    @Implementation
    protected String Na_getRelationship(long handle, Integer err) {
        return text(handle, COSName.R, err);
    }

    @Implementation
    protected int Na_setRelationship(long handle, String relationship) {
        return setText(handle, COSName.R, relationship, true);
    }

    @Implementation
    protected String Na_getFileName(long handle, Integer err) {
        return text(handle, COSName.N, err);
    }

    @Implementation
    protected int Na_setFileName(long handle, String fileName) {
        return setText(handle, COSName.N, fileName, false);
    }

    @Implementation
    protected String Na_getDestName(long handle, Integer err) {
        return text(handle, COSName.P, err);
    }

    @Implementation
    protected int Na_setDestName(long handle, String destName) {
        return setText(handle, COSName.P, destName, false);
    }

    @Implementation
    protected String Na_getAnnotName(long handle, Integer err) {
        return text(handle, COSName.A, err);
    }

    @Implementation
    protected int Na_setAnnotName(long handle, String annotName) {
        return setText(handle, COSName.A, annotName, false);
    }

    @Implementation
    protected int Na_getPageIndex(long handle, Integer pageIndex) {
        return number(handle, COSName.P, pageIndex);
    }

    @Implementation
    protected int Na_setPageIndex(long handle, int pageIndex) {
        return setNumber(handle, COSName.P, pageIndex);
    }

    @Implementation
    protected int Na_getAnnotIndex(long handle, Integer annotIndex) {
        return number(handle, COSName.A, annotIndex);
    }

    @Implementation
    protected int Na_setAnnotIndex(long handle, int annotIndex) {
        return setNumber(handle, COSName.A, annotIndex);
    }

    @Implementation
    protected int Na_release(long handle) {
        if (of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }
}
