/*
 * Part of the stand-in for the absent native engine (see README): submit-form actions: /Fields,
 * /Flags (0 when absent) and the file specification /F (an attachment).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFAttachment;
import com.zaltero.gsdk.pdf.action.PDFSubmitFormAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFSubmitFormAction.class)
public class ShadowPDFSubmitFormAction extends ShadowPDFAction {

    @Implementation
    protected int Na_getFlags(long handle, Integer flag) {
        return integer(handle, COSName.FLAGS, flag);
    }

    @Implementation
    protected int Na_setFlags(long handle, int flags) {
        return setInteger(handle, COSName.FLAGS, flags);
    }

    @Implementation
    protected String[] Na_getFields(long handle, Integer ret) {
        return fields(handle, COSName.FIELDS, ret);
    }

    @Implementation
    protected int Na_setFields(long handle, String[] fields, int count) {
        return setFields(handle, COSName.FIELDS, fields);
    }

    @Implementation
    protected int Na_getAttachmentHandle(long handle, Long attachHandle) {
        return attachment(handle, COSName.F, attachHandle);
    }

    @Implementation
    protected int Na_setAttachmentHandle(long handle, PDFAttachment attachment) {
        return setAttachment(handle, COSName.F, attachment.getHandle());
    }
}
