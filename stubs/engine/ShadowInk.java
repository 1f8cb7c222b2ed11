/*
 * Part of the stand-in for the absent native engine (see README). Annotations: Ink
 * annotations. The ink list (/InkList, one array of x, y pairs per stroke) goes to and from a
 * path (PathData): each stroke starts with a move-to, then line-tos. A path's Bezier curves
 * become 8 line pieces each (an ink list holds straight pieces only); a closed figure gets its
 * first point again.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.annots.Ink;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ink.class)
public class ShadowInk extends ShadowMarkup {
    private static final COSName INK_LIST = COSName.getPDFName("InkList");
    private static final int STEPS = 8;

    @Implementation
    protected int Na_getInkList(long base, Long ink) {
        return Annots.read(base, (a, d) -> {
            COSArray list = d.getCOSArray(INK_LIST);
            if (list == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            PathData path = new PathData();
            for (int i = 0; i < list.size(); i++) {
                float[] v = ((COSArray) list.getObject(i)).toFloatArray();
                for (int k = 0; k + 1 < v.length; k += 2) {
                    path.points.add(new PathData.Point(v[k], v[k + 1],
                            k == 0 ? PDFPath.PDFPoint.TYPE_MOVETO : PDFPath.PDFPoint.TYPE_LINETO));
                }
            }
            Out.set(ink, Handles.put(path));
            return 0;
        });
    }

    @Implementation
    protected int Na_setInkList(long base, long ink) {
        PathData path = PathData.of(ink);
        if (path == null) {
            return Status.BAD_HANDLE;
        }
        return Annots.edit(base, (a, d) -> {
            COSArray list = new COSArray();
            List<Float> stroke = new ArrayList<>();
            List<PathData.Point> points = path.points;
            for (int i = 0; i < points.size(); i++) {
                PathData.Point p = points.get(i);
                int kind = p.type & PDFPath.PDFPoint.TYPE_MOVETO;
                if (kind == PDFPath.PDFPoint.TYPE_MOVETO) {
                    add(list, stroke);
                }
                if (kind == PDFPath.PDFPoint.TYPE_BEZIERTO && i + 2 < points.size() && !stroke.isEmpty()) {
                    float x0 = stroke.get(stroke.size() - 2);
                    float y0 = stroke.get(stroke.size() - 1);
                    PathData.Point c1 = p;
                    PathData.Point c2 = points.get(i + 1);
                    p = points.get(i + 2);
                    i += 2;
                    for (int s = 1; s <= STEPS; s++) {
                        float t = (float) s / STEPS;
                        float u = 1 - t;
                        stroke.add(u * u * u * x0 + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * p.x);
                        stroke.add(u * u * u * y0 + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * p.y);
                    }
                } else {
                    stroke.add(p.x);
                    stroke.add(p.y);
                }
                if ((p.type & PDFPath.PDFPoint.TYPE_CLOSEFIGURE) != 0) {
                    stroke.add(stroke.get(0));
                    stroke.add(stroke.get(1));
                }
            }
            add(list, stroke);
            d.setItem(INK_LIST, list);
            return 0;
        });
    }

    private static void add(COSArray list, List<Float> stroke) {
        if (!stroke.isEmpty()) {
            float[] v = new float[stroke.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = stroke.get(i);
            }
            COSArray a = new COSArray();
            a.setFloatArray(v);
            list.add(a);
            stroke.clear();
        }
    }
}
