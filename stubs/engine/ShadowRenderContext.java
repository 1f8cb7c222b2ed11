/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.RenderContext;

import org.robolectric.annotation.Implements;

@Implements(RenderContext.class)
public class ShadowRenderContext {
}
