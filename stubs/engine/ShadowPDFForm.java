/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.form.PDFForm;

import org.robolectric.annotation.Implements;

@Implements(PDFForm.class)
public class ShadowPDFForm {
}
