/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFMetadata;

import org.robolectric.annotation.Implements;

@Implements(PDFMetadata.class)
public class ShadowPDFMetadata {
}
