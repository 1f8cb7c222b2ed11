/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.Font;

import org.robolectric.annotation.Implements;

@Implements(Font.class)
public class ShadowFont {
}
