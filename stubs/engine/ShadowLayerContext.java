/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.layer.LayerContext;

import org.robolectric.annotation.Implements;

@Implements(LayerContext.class)
public class ShadowLayerContext {
}
