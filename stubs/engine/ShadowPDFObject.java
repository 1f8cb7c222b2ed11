/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.objects.PDFObject;

import org.robolectric.annotation.Implements;

@Implements(PDFObject.class)
public class ShadowPDFObject {
}
