/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFAttachments;

import org.robolectric.annotation.Implements;

@Implements(PDFAttachments.class)
public class ShadowPDFAttachments {
}
