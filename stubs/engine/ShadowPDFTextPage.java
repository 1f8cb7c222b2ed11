/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFTextPage;

import org.robolectric.annotation.Implements;

@Implements(PDFTextPage.class)
public class ShadowPDFTextPage {
}
