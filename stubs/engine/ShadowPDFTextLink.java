/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFTextLink;

import org.robolectric.annotation.Implements;

@Implements(PDFTextLink.class)
public class ShadowPDFTextLink {
}
