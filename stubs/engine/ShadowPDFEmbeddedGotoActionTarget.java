/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFEmbeddedGotoActionTarget;

import org.robolectric.annotation.Implements;

@Implements(PDFEmbeddedGotoActionTarget.class)
public class ShadowPDFEmbeddedGotoActionTarget {
}
