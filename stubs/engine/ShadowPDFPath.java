/*
 * Part of the stand-in for the absent native engine (see README): paths (PDFPath), on the
 * PathData record. Points are in PDF space; appendRect and appendEllipse add one closed figure.
 * addPointsCount appends that many (0, 0) move-to points for setPoint to fill.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.PDFPath.PDFPoint;

import java.awt.geom.AffineTransform;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFPath.class)
public class ShadowPDFPath {
    /** The Bézier handle length of a quarter circle of radius 1. */
    private static final float KAPPA = 0.5522848f;

    @Implementation
    protected static int Na_create(Long handle) {
        Out.set(handle, Handles.put(new PathData()));
        return 0;
    }

    @Implementation
    protected int Na_clear(long handle) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        path.points.clear();
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (PathData.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_countPoints(long handle, Integer count) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, path.points.size());
        return 0;
    }

    @Implementation
    protected int Na_addPointsCount(long handle, int count) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        for (int i = 0; i < count; i++) {
            path.points.add(new PathData.Point(0, 0, PDFPoint.TYPE_MOVETO));
        }
        return 0;
    }

    @Implementation
    protected int Na_getPoint(long handle, int index, PDFPoint point) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        if (index >= path.points.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        PathData.Point p = path.points.get(index);
        point.setValue(new PointF(p.x, p.y));
        point.setType(p.type);
        return 0;
    }

    @Implementation
    protected int Na_setPoint(long handle, int index, PDFPoint point) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        if (index >= path.points.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        path.points.set(index, new PathData.Point(point.getValue().x, point.getValue().y, point.getType()));
        return 0;
    }

    @Implementation
    protected int Na_removePoint(long handle, int index) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        if (index >= path.points.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        path.points.remove(index);
        return 0;
    }

    @Implementation
    protected int Na_moveTo(long handle, PointF point) {
        return add(handle, PDFPoint.TYPE_MOVETO, point.x, point.y);
    }

    @Implementation
    protected int Na_lineTo(long handle, PointF point) {
        return add(handle, PDFPoint.TYPE_LINETO, point.x, point.y);
    }

    @Implementation
    protected int Na_cubicBezierTo(long handle, PointF point1, PointF point2, PointF point3) {
        return add(handle, PDFPoint.TYPE_BEZIERTO, point1.x, point1.y, point2.x, point2.y, point3.x, point3.y);
    }

    @Implementation
    protected int Na_appendRect(long handle, RectF rect) {
        int ret = add(handle, PDFPoint.TYPE_MOVETO, rect.left, rect.bottom);
        if (ret == 0) {
            add(handle, PDFPoint.TYPE_LINETO, rect.right, rect.bottom, rect.right, rect.top, rect.left, rect.top);
            close(PathData.of(handle));
        }
        return ret;
    }

    /** Four quarter arcs, counter-clockwise from the right end of the horizontal axis. */
    @Implementation
    protected int Na_appendEllipse(long handle, RectF rect) {
        float cx = (rect.left + rect.right) / 2;
        float cy = (rect.top + rect.bottom) / 2;
        float rx = (rect.right - rect.left) / 2;
        float ry = (rect.top - rect.bottom) / 2;
        float kx = rx * KAPPA;
        float ky = ry * KAPPA;
        int ret = add(handle, PDFPoint.TYPE_MOVETO, cx + rx, cy);
        if (ret == 0) {
            add(handle, PDFPoint.TYPE_BEZIERTO,
                    cx + rx, cy + ky, cx + kx, cy + ry, cx, cy + ry,
                    cx - kx, cy + ry, cx - rx, cy + ky, cx - rx, cy,
                    cx - rx, cy - ky, cx - kx, cy - ry, cx, cy - ry,
                    cx + kx, cy - ry, cx + rx, cy - ky, cx + rx, cy);
            close(PathData.of(handle));
        }
        return ret;
    }

    /** Not found when the path is empty or its last point only moves. */
    @Implementation
    protected int Na_closeFigure(long handle) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        List<PathData.Point> points = path.points;
        if (points.isEmpty() || points.get(points.size() - 1).type == PDFPoint.TYPE_MOVETO) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        close(path);
        return 0;
    }

    @Implementation
    protected int Na_transform(long handle, Matrix matrix) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        AffineTransform t = Geometry.toAffine(matrix);
        float[] xy = new float[2];
        for (PathData.Point p : path.points) {
            xy[0] = p.x;
            xy[1] = p.y;
            t.transform(xy, 0, xy, 0, 1);
            p.x = xy[0];
            p.y = xy[1];
        }
        return 0;
    }

    /** Appends points of one type, given as x, y pairs. */
    private static int add(long handle, int type, float... xy) {
        PathData path = PathData.of(handle);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        for (int i = 0; i < xy.length; i += 2) {
            path.points.add(new PathData.Point(xy[i], xy[i + 1], type));
        }
        return 0;
    }

    private static void close(PathData path) {
        path.points.get(path.points.size() - 1).type |= PDFPoint.TYPE_CLOSEFIGURE;
    }
}
