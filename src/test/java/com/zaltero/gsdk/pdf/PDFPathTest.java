/*
 * Checks PDFPath's point list and filling an ellipse on a page. The list is built from moves,
 * lines, Béziers, rectangles and ellipses, then its points are edited, removed and transformed.
 * Each point pairs a position with a type whose bits combine, as in a Bézier point that also
 * closes its figure. The second test puts an ellipse path into a PathObject, saves the page,
 * renders it with PDFBox and samples pixels.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.pdf.PDFPath.PDFPoint;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.rendering.RenderDestination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDFPathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compares a point's position to within 0.01 and its type exactly.
     */
    private static void assertPoint(PDFPath path, int index, float x, float y, int type) throws Exception {
        PDFPoint p = path.getPoint(index);
        assertEquals(x, p.getValue().x, 0.01);
        assertEquals(y, p.getValue().y, 0.01);
        assertEquals(type, p.getType());
    }

    @Test
    public void buildsEditsAndTransformsPoints() throws Exception {
        PDFPath path = PDFPath.create();
        path.moveTo(new PointF(0, 0));
        path.lineTo(new PointF(10, 0));
        path.cubicBezierTo(new PointF(10, 5), new PointF(5, 10), new PointF(0, 10));
        assertTrue(path.closeFigure());
        assertPoint(path, 4, 0, 10, PDFPoint.TYPE_BEZIERTO | PDFPoint.TYPE_CLOSEFIGURE);
        // The RectF holds left 20, top 40, right 40, bottom 20. The rectangle adds four points, 5
        // to 8, starting at the bottom-left (20, 20) and closing on (20, 40).
        path.appendRect(new RectF(20, 40, 40, 20));
        assertPoint(path, 5, 20, 20, PDFPoint.TYPE_MOVETO);
        assertPoint(path, 8, 20, 40, PDFPoint.TYPE_LINETO | PDFPoint.TYPE_CLOSEFIGURE);
        // The ellipse adds 13 points, giving 9 + 13 = 22. They are a move to the right-edge middle
        // (150, 50), then four Bézier segments of three points each, ending closed back at that
        // point.
        path.appendEllipse(new RectF(50, 100, 150, 0));
        assertEquals(22, path.countPoints());
        assertPoint(path, 9, 150, 50, PDFPoint.TYPE_MOVETO);
        assertPoint(path, 21, 150, 50, PDFPoint.TYPE_BEZIERTO | PDFPoint.TYPE_CLOSEFIGURE);

        PDFPoint point = new PDFPoint();
        point.setValue(new PointF(12, 0));
        point.setType(PDFPoint.TYPE_LINETO);
        assertTrue(path.setPoint(1, point));
        // Removing point 0 shifts the replaced point to index 0, and it keeps its line type. The
        // shift by (10, 20) then moves (12, 0) to (22, 20).
        assertTrue(path.removePoint(0));
        Matrix shift = new Matrix();
        shift.setTranslate(10, 20);
        path.transform(shift);
        assertPoint(path, 0, 22, 20, PDFPoint.TYPE_LINETO);
        assertEquals(21, path.countPoints());

        // Index 21 is one past the last point, so a read gives null and edits give false.
        assertNull(path.getPoint(21));
        assertFalse(path.setPoint(21, point));
        assertFalse(path.removePoint(21));
        path.clear();
        assertFalse(path.closeFigure());
        path.moveTo(new PointF(1, 1));
        // A figure with only a move has no segment to close.
        assertFalse(path.closeFigure());
        // addPointsCount grows the list by two unset points, which setPoint can then fill.
        path.addPointsCount(2);
        assertEquals(3, path.countPoints());
        assertTrue(path.setPoint(2, point));
        assertPoint(path, 2, 12, 0, PDFPoint.TYPE_LINETO);
    }

    @Test
    public void ellipseFillsItsCurveNotItsCorners() throws Exception {
        PDFDocument doc = ContentFixture.blank(tmp);
        PDFPage page = doc.getPage(0);
        PDFPath ellipse = PDFPath.create();
        // A circle of radius 50 around (100, 100).
        ellipse.appendEllipse(new RectF(50, 150, 150, 50));
        PathObject shape = PathObject.create(page);
        shape.setPathData(ellipse);
        shape.setFillMode(PathObject.FILLMODE_ALTERNATE);
        page.getPageObjects().insertObject(PageObject.TYPE_PATH, 0, shape);
        page.getPageObjects().generateContents();
        // The path object's bounds come back as left 50, top 150.
        RectF rect = shape.getRect();
        assertEquals(50, rect.left, 0.01);
        assertEquals(150, rect.top, 0.01);

        BufferedImage image = ContentFixture.render(Saved.save(doc, tmp), RenderDestination.VIEW);
        // Pixels read black (0) at the centre and at (100, 147), which is 47 from the centre. (55,
        // 145) reads white: it is a corner of the bounding box about 64 from the centre, outside
        // the curve.
        assertEquals(0, ContentFixture.rgb(image, 100, 100));
        assertEquals(0, ContentFixture.rgb(image, 100, 147));
        assertEquals(0xFFFFFF, ContentFixture.rgb(image, 55, 145));
    }
}
