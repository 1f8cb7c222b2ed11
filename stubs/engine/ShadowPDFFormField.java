/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.form.PDFFormField;

import org.robolectric.annotation.Implements;

@Implements(PDFFormField.class)
public class ShadowPDFFormField {
}
