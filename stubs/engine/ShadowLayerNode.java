/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.layer.LayerNode;

import org.robolectric.annotation.Implements;

@Implements(LayerNode.class)
public class ShadowLayerNode {
}
