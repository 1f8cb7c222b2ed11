/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFSubmitFormAction;

import org.robolectric.annotation.Implements;

@Implements(PDFSubmitFormAction.class)
public class ShadowPDFSubmitFormAction extends ShadowPDFAction {
}
