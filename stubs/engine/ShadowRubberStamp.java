/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.RubberStamp;

import org.robolectric.annotation.Implements;

@Implements(RubberStamp.class)
public class ShadowRubberStamp extends ShadowMarkup {
}
