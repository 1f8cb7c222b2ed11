/*
 * Part of the stand-in for the absent native engine (see README): the visibility of a document's
 * layers for one usage (see Layers). Changing it changes no document.
 */
package engine;

import com.zaltero.gsdk.pdf.layer.LayerContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LayerContext.class)
public class ShadowLayerContext {
    @Implementation
    protected int Na_release(long contextHandle) {
        if (Layers.Context.of(contextHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(contextHandle);
        return 0;
    }

    @Implementation
    protected int Na_getUsageType(long contextHandle, Integer usType) {
        Layers.Context c = Layers.Context.of(contextHandle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(usType, c.usage);
        return 0;
    }

    @Implementation
    protected int Na_reset(long contextHandle) {
        Layers.Context c = Layers.Context.of(contextHandle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.reset();
        return 0;
    }

    @Implementation
    protected int Na_isVisible(long contextHandle, long layerHandle, Boolean visible) {
        Layers.Context c = Layers.Context.of(contextHandle);
        Layers.Group g = Layers.Group.of(layerHandle);
        if (c == null || g == null || g.doc != c.doc) {
            return Status.BAD_HANDLE;
        }
        Out.set(visible, c.isVisible(g.ocg));
        return 0;
    }

    @Implementation
    protected int Na_setVisible(long contextHandle, long layerHandle, boolean visible) {
        Layers.Context c = Layers.Context.of(contextHandle);
        Layers.Group g = Layers.Group.of(layerHandle);
        if (c == null || g == null || g.doc != c.doc) {
            return Status.BAD_HANDLE;
        }
        c.setVisible(g.ocg, visible);
        return 0;
    }
}
