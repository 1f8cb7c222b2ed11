/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFHideAction;

import org.robolectric.annotation.Implements;

@Implements(PDFHideAction.class)
public class ShadowPDFHideAction extends ShadowPDFAction {
}
