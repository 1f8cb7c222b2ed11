/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Caret;

import org.robolectric.annotation.Implements;

@Implements(Caret.class)
public class ShadowCaret extends ShadowMarkup {
}
