/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFLaunchAction;

import org.robolectric.annotation.Implements;

@Implements(PDFLaunchAction.class)
public class ShadowPDFLaunchAction extends ShadowPDFAction {
}
