/*
 * Tests PSI strokes. Points are added with a pressure and a type, and the stroke width follows the
 * pressure. Each added point reports its changed area to an invalidate callback. The canvas
 * renders into a Renderer's bitmap and converts into an ink annotation placed in a page rectangle.
 * initCanvas has to come before addPoint, and stroke() builds the shared 200 by 100 canvas with
 * one stroke that the rendering and conversion tests use.
 */
package com.zaltero.gsdk.psi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.Saved;
import com.zaltero.gsdk.pdf.annots.Annot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 200 x 100 canvas with one stroke from (20, 50), pressure 1, to (120, 50), pressure 0.5. */
    private static PSI stroke(boolean simulate) throws PDFException {
        // simulate selects simulated pressure, which ignores the pressure passed to addPoint, as
        // the first test shows.
        PSI psi = PSI.create(simulate);
        // Must precede addPoint; a canvas without it refuses points with ERRCODE_ERROR.
        psi.initCanvas(200, 100);
        psi.setInkDiameter(10);
        psi.addPoint(new PointF(20, 50), 1, PSI.PT_MOVETO);
        psi.addPoint(new PointF(120, 50), 0.5f, PSI.PT_ENDPATH);
        return psi;
    }

    /**
     * Adds a point at (x, x) with full pressure and returns the error code, or 0 when addPoint
     * accepts it.
     */
    private static int code(PSI psi, float x, int type) {
        try {
            psi.addPoint(new PointF(x, x), 1, type);
        } catch (PDFException e) {
            return e.getLastError();
        }
        return 0;
    }

    @Test
    public void pressureSetsWidthsAndEachPointInvalidatesItsArea() throws Exception {
        List<RectF> dirty = new ArrayList<>();
        PSI psi = PSI.create(false);
        // Collects each rectangle PSI reports as changed.
        psi.invalidateRect(dirty::add);
        psi.initCanvas(200, 100);
        psi.setInkDiameter(10);
        psi.addPoint(new PointF(20, 50), 1, PSI.PT_MOVETO);
        psi.addPoint(new PointF(120, 50), 0.5f, PSI.PT_LINETO);
        psi.addPoint(new PointF(120, 80), 0.5f, PSI.PT_ENDPATH);
        // Dots of width 10 and 5 at the ends, segments of the mean width, 7.5 and 5.
        assertEquals(new RectF(15, 45, 123.75f, 82.5f), psi.getContentsRect());
        // One rectangle per added point.
        assertEquals(3, dirty.size());
        // The second rectangle, from the PT_LINETO, covers the segment from x 20 to 120 with 4.75
        // to spare on every side.
        assertEquals(new RectF(15.25f, 45.25f, 124.75f, 54.75f), dirty.get(1));

        // Simulated pressure ignores the given one: the first point is a full dot.
        PSI simulated = PSI.create(true);
        simulated.initCanvas(200, 100);
        simulated.setInkDiameter(10);
        simulated.addPoint(new PointF(20, 50), 0.2f, PSI.PT_MOVETO);
        // Pressure 0.2 would give a dot 2 wide; the left edge at 15 = 20 − 10/2 shows the full
        // width.
        assertEquals(15, simulated.getContentsRect().left, 1e-4);

        // Type 0 is not a point type: ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(psi, 10, 0));
        assertEquals(PDFException.ERRCODE_ERROR, code(PSI.create(false), 10, PSI.PT_MOVETO));
    }

    @Test
    public void rendersIntoTheRendererBitmap() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PSI psi = stroke(false);
        psi.setInkColor(0xFFFF0000);
        // Red at half opacity over white gives about (255, 128, 128): green and blue are 255 × 0.5
        // = 127.5, hence the tolerance of 1.
        psi.setOpacity(0.5f);
        // Scrolled by 10: the stroke shows from x = 10 to 110.
        psi.render(Renderer.create(bitmap), new Point(0, 0), 200, 100, new PointF(10, 0));
        int half = bitmap.getPixel(60, 50);
        assertEquals(0xFF, Color.red(half));
        assertEquals(0x80, Color.green(half), 1);
        assertEquals(0x80, Color.blue(half), 1);
        // y 20 is 30 above the stroke, well past its half width of 5.
        assertEquals(Color.WHITE, bitmap.getPixel(60, 20));
        // The stroke ends at x 110 with a dot 5 wide, so the ink reaches 112.5 and x 118 stays
        // white.
        assertEquals(Color.WHITE, bitmap.getPixel(118, 50));
    }

    @Test
    public void convertsToAnInkAnnotationThatIsSaved() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage(new PDRectangle(400, 300)));
            // 400 by 300, turned 90 degrees.
            PDPage turned = new PDPage(new PDRectangle(400, 300));
            turned.setRotation(90);
            pd.addPage(turned);
            pd.save(in);
        }
        PDFDocument doc = Saved.open(in);
        PSI psi = stroke(false);
        RectF canvas = new RectF(0, 0, 200, 100);
        // The canvas maps onto the page rectangle x 100 to 300, y 150 to 250 at scale 1, with y
        // flipped: (20, 50) goes to (100 + 20, 250 − 50) = (120, 200), and (120, 50) goes to (220,
        // 200).
        Annot annot = psi.convertToPDFAnnot(canvas, doc.getPage(0), new RectF(100, 250, 300, 150));
        assertEquals(Annot.TYPE_INK, annot.getType());
        // On a page turned a quarter clockwise the canvas's x runs up the page and its y to the right.
        psi.convertToPDFAnnot(canvas, doc.getPage(1), new RectF(100, 250, 200, 50));
        File out = Saved.save(doc, tmp);

        try (PDDocument pd = Loader.loadPDF(out)) {
            PDAnnotationInk ink = (PDAnnotationInk) pd.getPage(0).getAnnotations().get(0);
            assertArrayEquals(new float[] {120, 200, 220, 200}, ink.getInkList()[0], 1e-3f);
            // The border width is the ink diameter of 10, unscaled since the mapping is one to
            // one.
            assertEquals(10, ink.getBorderStyle().getWidth(), 1e-3);
            // An appearance stream is written for the annotation.
            assertNotNull(ink.getNormalAppearanceStream());
            ink = (PDAnnotationInk) pd.getPage(1).getAnnotations().get(0);
            // Second page: canvas x 20 and 120 become page y 50 + 20 = 70 and 170, and canvas y 50
            // becomes page x 100 + 50 = 150.
            assertArrayEquals(new float[] {150, 70, 150, 170}, ink.getInkList()[0], 1e-3f);
        }
    }
}
