/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFAttachment;

import org.robolectric.annotation.Implements;

@Implements(PDFAttachment.class)
public class ShadowPDFAttachment {
}
