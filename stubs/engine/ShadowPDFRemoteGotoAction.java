/*
 * Part of the stand-in for the absent native engine (see README): remote go-to actions: the file
 * (/F, a file name) and the destination in it (/D, by page number or by name).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFDestination;
import com.zaltero.gsdk.pdf.action.PDFRemoteGotoAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFRemoteGotoAction.class)
public class ShadowPDFRemoteGotoAction extends ShadowPDFAction {

    @Implementation
    protected int Na_setDestination(long handle, PDFDestination destination) {
        return setDestination(handle, destination);
    }

    @Implementation
    protected int Na_getDestination(long handle, PDFDestination destination) {
        return destination(handle, destination);
    }

    @Implementation
    protected String Na_getFileName(long handle, Integer ret) {
        return fileName(handle, COSName.F, ret);
    }

    @Implementation
    protected int Na_setFileName(long handle, String fileName) {
        return setText(handle, COSName.F, fileName);
    }

    @Implementation
    protected String Na_getDestName(long handle, Integer ret) {
        return destName(handle, ret);
    }

    @Implementation
    protected int Na_setDestName(long handle, String destName) {
        return setText(handle, COSName.D, destName);
    }
}
