/*
 * Part of the stand-in for the absent native engine (see README): URI actions: /URI and /IsMap.
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFURIAction;

import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFURIAction.class)
public class ShadowPDFURIAction extends ShadowPDFAction {
    private static final COSName IS_MAP = COSName.getPDFName("IsMap");

    @Implementation
    protected String Na_getURL(long handle, Integer ret) {
        return text(handle, COSName.URI, ret);
    }

    @Implementation
    protected int Na_setURL(long handle, String url) {
        return setText(handle, COSName.URI, url);
    }

    @Implementation
    protected int Na_isMapPosition(long handle, Boolean isMapMousePos) {
        return flag(handle, IS_MAP, false, isMapMousePos);
    }

    @Implementation
    protected int Na_setMapPosition(long handle, boolean isMapMousePos) {
        return setFlag(handle, IS_MAP, isMapMousePos);
    }
}
