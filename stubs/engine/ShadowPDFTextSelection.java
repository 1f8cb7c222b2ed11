/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFTextSelection;

import org.robolectric.annotation.Implements;

@Implements(PDFTextSelection.class)
public class ShadowPDFTextSelection {
}
