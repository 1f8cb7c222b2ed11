/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.layer.Layer;

import org.robolectric.annotation.Implements;

@Implements(Layer.class)
public class ShadowLayer {
}
