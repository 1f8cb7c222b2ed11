/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFTextSearch;

import org.robolectric.annotation.Implements;

@Implements(PDFTextSearch.class)
public class ShadowPDFTextSearch {
}
