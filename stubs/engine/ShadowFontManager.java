/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.FontManager;

import org.robolectric.annotation.Implements;

@Implements(FontManager.class)
public class ShadowFontManager {
}
