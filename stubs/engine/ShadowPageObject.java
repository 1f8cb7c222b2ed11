/*
 * Part of the stand-in for the absent native engine (see README): one page object, on the
 * PageContent.Obj record. Colours are 0x00RRGGBB; changes reach the page at generateContents.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;

import java.awt.geom.Rectangle2D;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PageObject.class)
public class ShadowPageObject {
    @Implementation
    protected int Na_setMatrix(long pageHandle, long objHandle, Matrix matrix) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, objHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        o.matrix = Geometry.toAffine(matrix);
        o.changed = true;
        return 0;
    }

    @Implementation
    protected int Na_setColor(long pageHandle, long objHandle, boolean isStroke, long color) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, objHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        if (isStroke) {
            o.stroke = Annots.components(color);
        } else {
            o.fill = Annots.components(color);
        }
        o.changed = true;
        return 0;
    }

    @Implementation
    protected int Na_getMarkedContent(long pageHandle, long objHandle, Long mcHandle) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, objHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(mcHandle, Handles.put(o.marks));
        return 0;
    }

    /** Frees the handle only: an object in a list stays on the page. */
    @Implementation
    protected int Na_release(long pageHandle, long objHandle) {
        if (PageContent.Obj.of(pageHandle, objHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(objHandle);
        return 0;
    }

    /** Bounds in page space (top above bottom); not found for an object without geometry. */
    @Implementation
    protected int Na_getRect(long pageHandle, long objHandle, RectF rect) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, objHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        Rectangle2D r = o.bounds();
        if (r == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        rect.set((float) r.getMinX(), (float) r.getMaxY(), (float) r.getMaxX(), (float) r.getMinY());
        return 0;
    }
}
