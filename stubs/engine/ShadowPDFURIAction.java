/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFURIAction;

import org.robolectric.annotation.Implements;

@Implements(PDFURIAction.class)
public class ShadowPDFURIAction extends ShadowPDFAction {
}
