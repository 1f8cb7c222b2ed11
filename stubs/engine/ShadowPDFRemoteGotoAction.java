/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFRemoteGotoAction;

import org.robolectric.annotation.Implements;

@Implements(PDFRemoteGotoAction.class)
public class ShadowPDFRemoteGotoAction extends ShadowPDFAction {
}
