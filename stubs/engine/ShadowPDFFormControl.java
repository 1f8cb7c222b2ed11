/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.form.PDFFormControl;

import org.robolectric.annotation.Implements;

@Implements(PDFFormControl.class)
public class ShadowPDFFormControl extends ShadowWidget {
}
