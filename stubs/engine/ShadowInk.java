/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Ink;

import org.robolectric.annotation.Implements;

@Implements(Ink.class)
public class ShadowInk extends ShadowMarkup {
}
