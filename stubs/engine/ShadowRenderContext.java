/*
 * Part of the stand-in for the absent native engine (see README): a RenderContext is a
 * RenderContextData (see Raster for what each setting does). The layer context is kept for the
 * layers part.
 */
package engine;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.RenderColorOption;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.RenderOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderContext.class)
public class ShadowRenderContext {

    @Implementation
    protected static int Na_create(Long handle) {
        Out.set(handle, Handles.put(new RenderContextData()));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (RenderContextData.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_setFlags(long handle, int flags) {
        RenderContextData c = RenderContextData.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.flags = flags;
        return 0;
    }

    @Implementation
    protected int Na_setMatrix(long handle, Matrix matrix) {
        RenderContextData c = RenderContextData.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.matrix = Geometry.toAffine(matrix);
        return 0;
    }

    @Implementation
    protected int Na_setHalftoneLimit(long handle, int halftoneLimit) {
        RenderContextData c = RenderContextData.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.halftoneLimit = halftoneLimit;
        return 0;
    }

    /** Takes the colour option; the render type is not looked at (the option holds for all objects). */
    @Implementation
    protected int Na_setOption(long handle, int renderType, RenderOption renderOption) {
        RenderContextData c = RenderContextData.of(handle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        if (!(renderOption instanceof RenderColorOption)) {
            return PDFException.ERRCODE_UNSUPPORTED;
        }
        RenderColorOption option = (RenderColorOption) renderOption;
        if (option.colorMode < RenderColorOption.COLORMODE_NORMAL
                || option.colorMode > RenderColorOption.COLORMODE_TWOCOLOR) {
            return PDFException.ERRCODE_PARAM;
        }
        c.colorMode = option.colorMode;
        c.foreColor = option.foreColor;
        c.backColor = option.backColor;
        return 0;
    }

    @Implementation
    protected int Na_setLayerContext(long rcontextHandle, long layerContextHandle) {
        RenderContextData c = RenderContextData.of(rcontextHandle);
        if (c == null) {
            return Status.BAD_HANDLE;
        }
        c.layerContext = layerContextHandle;
        return 0;
    }
}
