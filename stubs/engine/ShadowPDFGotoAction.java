/*
 * Part of the stand-in for the absent native engine (see README): go-to actions (/D).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFDestination;
import com.zaltero.gsdk.pdf.action.PDFGotoAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFGotoAction.class)
public class ShadowPDFGotoAction extends ShadowPDFAction {

    @Implementation
    protected int Na_setDestination(long handle, PDFDestination destination) {
        return setDestination(handle, destination);
    }

    @Implementation
    protected int Na_getDestination(long handle, PDFDestination destination) {
        return destination(handle, destination);
    }
}
