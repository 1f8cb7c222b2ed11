/*
 * Part of the stand-in for the absent native engine (see README): document objects, of which
 * dictionaries are the only kind. Release frees the handle only; the object stays in the document.
 */
package engine;

import com.zaltero.gsdk.pdf.objects.PDFObject;

import org.apache.pdfbox.cos.COSDictionary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFObject.class)
public class ShadowPDFObject {
    @Implementation
    protected int Na_release(long docHandle, long objHandle) {
        if (Doc.of(docHandle) == null || Handles.get(objHandle, COSDictionary.class) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(objHandle);
        return 0;
    }
}
