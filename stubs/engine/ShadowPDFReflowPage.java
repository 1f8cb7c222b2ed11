/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFReflowPage;

import org.robolectric.annotation.Implements;

@Implements(PDFReflowPage.class)
public class ShadowPDFReflowPage {
}
