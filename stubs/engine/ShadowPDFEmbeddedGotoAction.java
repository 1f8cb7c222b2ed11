/*
 * Part of the stand-in for the absent native engine (see README): embedded go-to actions: the
 * target chain (/T), the file (/F, an attachment), the destination (/D, by page number or by name)
 * and /NewWindow.
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFDestination;
import com.zaltero.gsdk.pdf.action.PDFEmbeddedGotoAction;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFEmbeddedGotoAction.class)
public class ShadowPDFEmbeddedGotoAction extends ShadowPDFAction {
    @Implementation
    protected int Na_getTarget(long handle, Long targetHandle) {
        COSDictionary d = read(handle, null);
        if (d == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(targetHandle, ShadowPDFEmbeddedGotoActionTarget.handle(d.getCOSDictionary(COSName.T)));
        return 0;
    }

    @Implementation
    protected int Na_setTarget(long handle, long targetHandle) {
        COSDictionary t = ShadowPDFEmbeddedGotoActionTarget.of(targetHandle);
        return t == null ? Status.BAD_HANDLE : edit(handle, d -> d.setItem(COSName.T, t));
    }

    @Implementation
    protected int Na_getAttachment(long handle, Long attachHandle) {
        return attachment(handle, COSName.F, attachHandle);
    }

    @Implementation
    protected int Na_setAttachment(long handle, long attachHandle) {
        return setAttachment(handle, COSName.F, attachHandle);
    }

    @Implementation
    protected int Na_getDestination(long handle, PDFDestination destination) {
        return destination(handle, destination);
    }

    @Implementation
    protected int Na_setDestination(long handle, PDFDestination destination) {
        return setDestination(handle, destination);
    }

    @Implementation
    protected String Na_getDestName(long handle, Integer err) {
        return destName(handle, err);
    }

    @Implementation
    protected int Na_setDestName(long handle, String destName) {
        return setText(handle, COSName.D, destName);
    }

    @Implementation
    protected int Na_isNewWindow(long handle, Boolean isNewWindow) {
        return flag(handle, NEW_WINDOW, false, isNewWindow);
    }

    @Implementation
    protected int Na_setNewWindow(long handle, boolean isNewWindow) {
        return setFlag(handle, NEW_WINDOW, isNewWindow);
    }
}
