/*
 * Part of the stand-in for the absent native engine (see README): a node of the layer tree (see
 * Layers). The root is named after the default configuration (/D /Name), or has no name.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LayerNode.class)
public class ShadowLayerNode {
    @Implementation
    protected String Na_getName(long nodeHandle) {
        Layers.Node node = Layers.Node.of(nodeHandle);
        return node == null ? null : node.name;
    }

    @Implementation
    protected void Na_getLayer(long nodeHandle, Long layerHandle) {
        Layers.Node node = Layers.Node.of(nodeHandle);
        if (node != null && node.ocg != null) {
            Out.set(layerHandle, Layers.Group.handle(node.doc, node.ocg));
        }
    }

    @Implementation
    protected void Na_countChildren(long nodeHandle, Integer count) {
        Layers.Node node = Layers.Node.of(nodeHandle);
        if (node != null) {
            Out.set(count, node.children.size());
        }
    }

    @Implementation
    protected int Na_getChildren(long nodeHandle, int index, Long childrenHandle) {
        Layers.Node node = Layers.Node.of(nodeHandle);
        if (node == null) {
            return Status.BAD_HANDLE;
        }
        if (index >= node.children.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(childrenHandle, Handles.put(node.children.get(index)));
        return 0;
    }

    @Implementation
    protected int Na_clear(long nodeHandle, boolean isRoot) {
        Layers.Node node = Layers.Node.of(nodeHandle);
        if (node == null) {
            return Status.BAD_HANDLE;
        }
        if (isRoot) {
            node.free();
        }
        Handles.remove(nodeHandle);
        return 0;
    }
}
