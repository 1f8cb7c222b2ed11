/*
 * Part of the stand-in for the absent native engine (see README): dictionaries, on PDFBox's
 * COSDictionary. A key that is absent is not found; one whose value is no integer is of the
 * wrong type.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.objects.Dictionary;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Dictionary.class)
public class ShadowDictionary extends ShadowPDFObject {
    /**
     * A new handle of dict at each call: the dictionary itself may be another part's key (an
     * optional content group's, an annotation's), and a Dictionary wrapper owns its handle.
     */
    static long handle(COSDictionary dict) {
        return Handles.put(new Object(), () -> dict);
    }

    /** The dictionary under key in owner, made when make is set, else null when absent. */
    static COSDictionary child(COSDictionary owner, COSName key, boolean make) {
        COSDictionary child = owner.getCOSDictionary(key);
        if (child == null && make) {
            child = new COSDictionary();
            owner.setItem(key, child);
        }
        return child;
    }

    @Implementation
    protected static int Na_create(long docHandle, Long handle) {
        if (Doc.of(docHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(handle, handle(new COSDictionary()));
        return 0;
    }

    @Implementation
    protected int Na_getInteger(long docHandle, long dictHandle, String key, Integer number) {
        COSDictionary dict = Handles.get(dictHandle, COSDictionary.class);
        if (Doc.of(docHandle) == null || dict == null) {
            return Status.BAD_HANDLE;
        }
        COSBase value = dict.getDictionaryObject(key);
        if (value == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        if (!(value instanceof COSInteger)) {
            return PDFException.ERRCODE_INVALIDTYPE;
        }
        Out.set(number, ((COSInteger) value).intValue());
        return 0;
    }

    @Implementation
    protected int Na_setAtInteger(long docHandle, long dictHandle, String key, int number) {
        Doc doc = Doc.of(docHandle);
        COSDictionary dict = Handles.get(dictHandle, COSDictionary.class);
        if (doc == null || dict == null) {
            return Status.BAD_HANDLE;
        }
        dict.setInt(key, number);
        doc.touch();
        return 0;
    }
}
