/*
 * Part of the stand-in for the absent native engine (see README): hide actions: the fields (/T)
 * and /H (true when absent, as in PDF).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFHideAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFHideAction.class)
public class ShadowPDFHideAction extends ShadowPDFAction {

    @Implementation
    protected int Na_isHide(long handle, Boolean isHide) {
        return flag(handle, COSName.H, true, isHide);
    }

    @Implementation
    protected int Na_setHide(long handle, boolean isHide) {
        return setFlag(handle, COSName.H, isHide);
    }

    @Implementation
    protected String[] Na_getFields(long handle, Integer ret) {
        return fields(handle, COSName.T, ret);
    }

    @Implementation
    protected int Na_setFields(long handle, String[] fields, int count) {
        return setFields(handle, COSName.T, fields);
    }
}
