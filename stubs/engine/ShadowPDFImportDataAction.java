/*
 * Part of the stand-in for the absent native engine (see README): import-data actions: the file
 * (/F, an attachment).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFImportDataAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFImportDataAction.class)
public class ShadowPDFImportDataAction extends ShadowPDFAction {

    @Implementation
    protected int Na_getAttachment(long handle, Long attachHandle) {
        return attachment(handle, COSName.F, attachHandle);
    }

    @Implementation
    protected int Na_setAttachment(long handle, long attachHandle) {
        return setAttachment(handle, COSName.F, attachHandle);
    }
}
