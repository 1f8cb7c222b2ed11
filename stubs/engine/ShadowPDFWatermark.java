/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFWatermark;

import org.robolectric.annotation.Implements;

@Implements(PDFWatermark.class)
public class ShadowPDFWatermark {
}
