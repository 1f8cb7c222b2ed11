/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFAction;

import org.robolectric.annotation.Implements;

@Implements(PDFAction.class)
public class ShadowPDFAction {
}
