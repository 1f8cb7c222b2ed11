/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFNamedAction;

import org.robolectric.annotation.Implements;

@Implements(PDFNamedAction.class)
public class ShadowPDFNamedAction extends ShadowPDFAction {
}
