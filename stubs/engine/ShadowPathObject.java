/*
 * Part of the stand-in for the absent native engine (see README): path objects. A new one has no
 * fill and no stroke until setFillMode and setStrokeState give them.
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PathObject.class)
public class ShadowPathObject extends ShadowPageObject {
    @Implementation
    protected static int Na_create(long pageHandle, Long pathObjectHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(pathObjectHandle, Handles.put(PageContent.Obj.create(page, PageObject.TYPE_PATH)));
        return 0;
    }

    @Implementation
    protected int Na_setPathData(long pageHandle, long pathObjectHandle, long pathHandle) {
        PageContent.Obj o = path(pageHandle, pathObjectHandle);
        PathData data = PathData.of(pathHandle);
        if (o == null || data == null) {
            return Status.BAD_HANDLE;
        }
        o.path.clear();
        for (PathData.Point p : data.points) {
            o.path.add(new PathData.Point(p.x, p.y, p.type));
        }
        o.changed = true;
        return 0;
    }

    @Implementation
    protected int Na_setFillMode(long pageHandle, long pathObjectHandle, int fillMode) {
        PageContent.Obj o = path(pageHandle, pathObjectHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        o.fillMode = fillMode;
        o.changed = true;
        return 0;
    }

    @Implementation
    protected int Na_setStrokeState(long pageHandle, long pathObjectHandle, boolean isStroke) {
        PageContent.Obj o = path(pageHandle, pathObjectHandle);
        if (o == null) {
            return Status.BAD_HANDLE;
        }
        o.strokeOn = isStroke;
        o.changed = true;
        return 0;
    }

    private static PageContent.Obj path(long pageHandle, long handle) {
        PageContent.Obj o = PageContent.Obj.of(pageHandle, handle);
        return o != null && o.type == PageObject.TYPE_PATH ? o : null;
    }
}
