/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * RenderContext handle.
 */
package engine;

import java.awt.geom.AffineTransform;

public class RenderContextData {
    /** Page space to device space. */
    public AffineTransform matrix = new AffineTransform();
    public int flags;
    public int colorMode;
    public long foreColor;
    public long backColor;
    public int halftoneLimit;
    /** The layer context's handle, or 0. */
    public long layerContext;

    public static RenderContextData of(long handle) {
        return Handles.get(handle, RenderContextData.class);
    }
}
