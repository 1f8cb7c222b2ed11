/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFGotoAction;

import org.robolectric.annotation.Implements;

@Implements(PDFGotoAction.class)
public class ShadowPDFGotoAction extends ShadowPDFAction {
}
