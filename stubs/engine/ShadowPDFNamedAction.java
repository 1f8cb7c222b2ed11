/*
 * Part of the stand-in for the absent native engine (see README): named actions (/N).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFNamedAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFNamedAction.class)
public class ShadowPDFNamedAction extends ShadowPDFAction {

    @Implementation
    protected String Na_getName(long handle, Integer ret) {
        return text(handle, COSName.N, ret);
    }

    @Implementation
    protected int Na_setName(long handle, String name) {
        return edit(handle, d -> d.setName(COSName.N, name));
    }
}
