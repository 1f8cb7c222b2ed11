/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.FreeText;

import org.robolectric.annotation.Implements;

@Implements(FreeText.class)
public class ShadowFreeText extends ShadowMarkup {
}
