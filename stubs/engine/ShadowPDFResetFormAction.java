/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFResetFormAction;

import org.robolectric.annotation.Implements;

@Implements(PDFResetFormAction.class)
public class ShadowPDFResetFormAction extends ShadowPDFAction {
}
