/*
 * Part of the stand-in for the absent native engine (see README): a Renderer is a RendererData,
 * the Bitmap it draws into and its settings (see Raster for what each setting does).
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.Renderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Renderer.class)
public class ShadowRenderer {

    @Implementation
    protected static int Na_create(Bitmap bmp, Long handle) {
        if (!bmp.isMutable()) {
            return PDFException.ERRCODE_PARAM;
        }
        Out.set(handle, Handles.put(new RendererData(bmp)));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (RendererData.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_setFlags(long handle, int flags) {
        RendererData r = RendererData.of(handle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        r.flags = flags;
        return 0;
    }

    @Implementation
    protected int Na_setDitherBits(long handle, int bits) {
        RendererData r = RendererData.of(handle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        r.ditherBits = bits;
        return 0;
    }

    @Implementation
    protected static int Na_setGamma(float gamma) {
        Raster.gamma = gamma;
        return 0;
    }

    @Implementation
    protected int Na_setClipRect(long handle, Rect clipRect) {
        RendererData r = RendererData.of(handle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        r.clip = new Rect(clipRect);
        return 0;
    }

    /** Lays the part srcRect of srcBitmap (cut to its bounds) over the target at leftTopPt. */
    @Implementation
    protected int Na_drawBitmap(long handle, Point leftTopPt, Bitmap srcBitmap, Rect srcRect) {
        RendererData r = RendererData.of(handle);
        if (r == null) {
            return Status.BAD_HANDLE;
        }
        Rect part = new Rect(srcRect);
        if (part.intersect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight())) {
            Raster.over(r, Bitmaps.toImage(srcBitmap).getSubimage(part.left, part.top, part.width(), part.height()),
                    leftTopPt.x + part.left - srcRect.left, leftTopPt.y + part.top - srcRect.top);
        }
        return 0;
    }
}
