/*
 * Part of the stand-in for the absent native engine (see README): JavaScript actions: the script
 * (/JS, a string or a stream).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFJavascriptAction;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFJavascriptAction.class)
public class ShadowPDFJavascriptAction extends ShadowPDFAction {

    @Implementation
    protected String Na_getJavascript(long handle, Integer err) {
        COSDictionary d = read(handle, err);
        return d == null ? null : new PDActionJavaScript(d).getAction();
    }

    @Implementation
    protected int Na_setJavascript(long handle, String javaScript) {
        return edit(handle, d -> new PDActionJavaScript(d).setAction(javaScript));
    }
}
