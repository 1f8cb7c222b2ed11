/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFEmbeddedGotoAction;

import org.robolectric.annotation.Implements;

@Implements(PDFEmbeddedGotoAction.class)
public class ShadowPDFEmbeddedGotoAction extends ShadowPDFAction {
}
