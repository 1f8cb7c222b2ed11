/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFJavascriptAction;

import org.robolectric.annotation.Implements;

@Implements(PDFJavascriptAction.class)
public class ShadowPDFJavascriptAction extends ShadowPDFAction {
}
