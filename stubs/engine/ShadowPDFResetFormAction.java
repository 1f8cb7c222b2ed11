/*
 * Part of the stand-in for the absent native engine (see README): reset-form actions: /Fields and
 * /Flags (0 when absent).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFResetFormAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFResetFormAction.class)
public class ShadowPDFResetFormAction extends ShadowPDFAction {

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
}
