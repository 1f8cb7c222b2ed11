/*
 * Part of the stand-in for the absent native engine (see README): the record behind a Renderer
 * handle, the Bitmap it draws into and its settings.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class RendererData {
    public final Bitmap bitmap;
    /** The part of the bitmap that may be drawn, or null for all of it. */
    public Rect clip;
    public int flags;
    public int ditherBits;

    public RendererData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static RendererData of(long handle) {
        return Handles.get(handle, RendererData.class);
    }
}
