/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.form.PDFFormFiller;

import org.robolectric.annotation.Implements;

@Implements(PDFFormFiller.class)
public class ShadowPDFFormFiller {
}
