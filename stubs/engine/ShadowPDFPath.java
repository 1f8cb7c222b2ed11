/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFPath;

import org.robolectric.annotation.Implements;

@Implements(PDFPath.class)
public class ShadowPDFPath {
}
