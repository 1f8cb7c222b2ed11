/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.FileAttachment;

import org.robolectric.annotation.Implements;

@Implements(FileAttachment.class)
public class ShadowFileAttachment extends ShadowMarkup {
}
