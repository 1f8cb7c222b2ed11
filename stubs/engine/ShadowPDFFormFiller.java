/*
 * Part of the stand-in for the absent native engine (see README): the form filler.
 */
package engine;

import com.zaltero.gsdk.pdf.form.FormActionHandler;
import com.zaltero.gsdk.pdf.form.PDFFormFiller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFFormFiller.class)
public class ShadowPDFFormFiller {

    /** Keeps the handler of the document for the callbacks of scripts and the form filler. */
    @Implementation
    protected static int Na_setActionHandler(long docHandle, FormActionHandler actionHandler) {
        Doc doc = Doc.of(docHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        doc.actionHandler = actionHandler;
        return 0;
    }
}
