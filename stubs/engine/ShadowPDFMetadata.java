/*
 * Part of the stand-in for the absent native engine (see README): the document's Info dictionary.
 * A key that is not there answers ERRCODE_NOTFOUND; dates are PDF date strings.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFMetadata;
import com.zaltero.gsdk.utils.DateTime;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFMetadata.class)
public class ShadowPDFMetadata {
    /** The Info entry key of the document, or null when the document or the entry is not there. */
    private static COSBase entry(Doc doc, String key) {
        COSDictionary info = doc.pd.getDocument().getTrailer().getCOSDictionary(COSName.INFO);
        return info == null ? null : info.getDictionaryObject(key);
    }

    @Implementation
    protected String Na_getString(long handle, String key, Integer ret) {
        Doc doc = Doc.of(handle);
        COSBase value = doc == null ? null : entry(doc, key);
        String text = value instanceof COSString ? ((COSString) value).getString()
                : value instanceof COSName ? ((COSName) value).getName() : null;
        Out.set(ret, doc == null ? Status.BAD_HANDLE : value == null ? PDFException.ERRCODE_NOTFOUND
                : text == null ? PDFException.ERRCODE_INVALIDTYPE : 0);
        return text;
    }

    @Implementation
    protected int Na_getDateTime(long handle, String key, DateTime date) {
        Doc doc = Doc.of(handle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        COSBase value = entry(doc, key);
        if (value == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        return value instanceof COSString && Annots.date(((COSString) value).getString(), date) ? 0
                : PDFException.ERRCODE_INVALIDTYPE;
    }

    @Implementation
    protected int Na_setString(long handle, String key, String value) {
        Doc doc = Doc.of(handle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        doc.pd.getDocumentInformation().getCOSObject().setString(key, value);
        doc.touch();
        return 0;
    }

    @Implementation
    protected int Na_setDateTime(long handle, String key, DateTime date) {
        Doc doc = Doc.of(handle);
        String value = Dates.format(date);
        if (doc == null || value == null) {
            return doc == null ? Status.BAD_HANDLE : PDFException.ERRCODE_PARAM;
        }
        return Na_setString(handle, key, value);
    }
}
