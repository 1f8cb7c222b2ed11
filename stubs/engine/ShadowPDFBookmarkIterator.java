/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.PDFBookmarkIterator;

import org.robolectric.annotation.Implements;

@Implements(PDFBookmarkIterator.class)
public class ShadowPDFBookmarkIterator {
}
