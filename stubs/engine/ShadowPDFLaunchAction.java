/*
 * Part of the stand-in for the absent native engine (see README): launch actions: the file
 * specification /F (an attachment), the Windows launch parameters /Win (file name F, default path
 * D, operation O, parameters P) and /NewWindow. Without /Win the file name is that of /F.
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFLaunchAction;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFLaunchAction.class)
public class ShadowPDFLaunchAction extends ShadowPDFAction {
    private static final COSName WIN = COSName.getPDFName("Win");

    private static String win(long handle, COSName key, Integer err) {
        COSDictionary d = read(handle, err);
        COSDictionary win = d == null ? null : d.getCOSDictionary(WIN);
        return win == null ? null : win.getString(key);
    }

    private static int setWin(long handle, COSName key, String value) {
        return edit(handle, d -> ShadowDictionary.child(d, WIN, true).setString(key, value));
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
    protected String Na_getFileName(long handle, Integer err) {
        String name = win(handle, COSName.F, err);
        return name != null ? name : fileName(handle, COSName.F, err);
    }

    @Implementation
    protected int Na_setFileName(long handle, String fileName) {
        return setWin(handle, COSName.F, fileName);
    }

    @Implementation
    protected String Na_getDefaultPath(long handle, Integer err) {
        return win(handle, COSName.D, err);
    }

    @Implementation
    protected int Na_setDefaultPath(long handle, String defaultPath) {
        return setWin(handle, COSName.D, defaultPath);
    }

    @Implementation
    protected String Na_getOperation(long handle, Integer err) {
        return win(handle, COSName.O, err);
    }

    @Implementation
    protected int Na_setOperation(long handle, String operation) {
        return setWin(handle, COSName.O, operation);
    }

    @Implementation
    protected String Na_getParameters(long handle, Integer err) {
        return win(handle, COSName.P, err);
    }

    @Implementation
    protected int Na_setParameters(long handle, String parameters) {
        return setWin(handle, COSName.P, parameters);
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
