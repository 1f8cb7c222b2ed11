/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.Renderer;

import org.robolectric.annotation.Implements;

@Implements(Renderer.class)
public class ShadowRenderer {
}
