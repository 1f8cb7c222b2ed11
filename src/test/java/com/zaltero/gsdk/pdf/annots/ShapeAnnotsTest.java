package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.zaltero.gsdk.pdf.PDFPage;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPolygon;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeAnnotsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shapesKeepFillMarginsVerticesAndLineParts() throws Exception {
        PDFPage page = Fixture.newPage();
        Square square = (Square) page.addAnnot(rect(10, 10, 60, 60), Annot.TYPE_SQUARE, null, -1);
        square.setFillColor(0xFF8000);
        square.setInnerRectMargin(new float[] {1, 2, 3, 4});
        Circle circle = (Circle) page.addAnnot(rect(70, 10, 120, 60), Annot.TYPE_CIRCLE, null, -1);
        circle.setFillColor(0x00FF00);
        circle.resetAppearance();
        Polygon polygon = (Polygon) page.addAnnot(rect(10, 100, 60, 150), Annot.TYPE_POLYGON, null, -1);
        polygon.setVertices(new PointF[] {new PointF(10, 100), new PointF(60, 100), new PointF(35, 150)});
        polygon.setFillColor(0x0000FF);
        Polyline polyline = (Polyline) page.addAnnot(rect(70, 100, 120, 150), Annot.TYPE_POLYLINE, null, -1);
        assertNull(polyline.getLineEndingStyles());
        polyline.setLineEndingStyle(Markup.LINEENDINGSTYLE_OPENARROW, Markup.LINEENDINGSTYLE_CLOSEDARROW);
        Line line = (Line) page.addAnnot(rect(100, 280, 200, 320), Annot.TYPE_LINE, null, -1);
        assertEquals(0, line.getLeaderLineLength(), 0);
        assertEquals("Inline", line.getCaptionPosition());
        assertArrayEquals(new float[] {0, 0}, line.getCaptionOffset(), 0);
        line.setLinePosition(new PointF(110, 300), new PointF(190, 310));
        line.setLineEndingStyle(Markup.LINEENDINGSTYLE_CIRCLE, Markup.LINEENDINGSTYLE_SQUARE);
        line.setLeaderLineLength(-10);
        line.setLeaderLineExtension(5);
        line.setLeaderLineOffset(2);
        line.setCaptionVisibility(true);
        line.setCaptionPosition("Top");
        line.setCaptionOffset(3, 4);

        PDFPage again = Fixture.reopen(page, 0, tmp);
        Square s = (Square) again.getAnnot(null, 0);
        assertEquals(0xFF8000, s.getFillColor());
        assertArrayEquals(new float[] {1, 2, 3, 4}, s.getInnerRectMargin(), 0);
        assertEquals(0x00FF00, ((Circle) again.getAnnot(null, 1)).getFillColor());
        Polygon pg = (Polygon) again.getAnnot(null, 2);
        assertEquals(new PointF(35, 150), pg.getVertices()[2]);
        assertEquals(0x0000FF, pg.getFillColor());
        assertArrayEquals(new String[] {"OpenArrow", "ClosedArrow"},
                ((Polyline) again.getAnnot(null, 3)).getLineEndingStyles());
        Line l = (Line) again.getAnnot(null, 4);
        assertArrayEquals(new PointF[] {new PointF(110, 300), new PointF(190, 310)}, l.getLinePosition());
        assertArrayEquals(new String[] {"Circle", "Square"}, l.getLineEndingStyles());
        assertEquals(-10, l.getLeaderLineLength(), 0);
        assertEquals(5, l.getLeaderLineExtension(), 0);
        assertEquals(2, l.getLeaderLineOffset(), 0);
        assertTrue(l.hasCaptionContents());
        assertEquals("Top", l.getCaptionPosition());
        assertArrayEquals(new float[] {3, 4}, l.getCaptionOffset(), 0);
    }

    @Test
    public void inkListGoesThroughAPath() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage();
            pd.addPage(p);
            PDAnnotationInk ink = new PDAnnotationInk();
            ink.setRectangle(new PDRectangle(0, 0, 100, 100));
            ink.setInkList(new float[][] {{10, 10, 20, 30, 40, 10}, {50, 50, 60, 70}});
            p.getAnnotations().add(ink);
            PDAnnotationPolygon bare = new PDAnnotationPolygon();
            bare.setRectangle(new PDRectangle(0, 0, 100, 100));
            p.getAnnotations().add(bare);
            pd.save(in);
        }
        PDFPage page = Fixture.open(in).getPage(0);
        page.loadAnnots();
        assertEquals(0, ((Polygon) page.getAnnot(null, 1)).getVertices().length);
        Ink copy = (Ink) page.addAnnot(rect(0, 0, 100, 100), Annot.TYPE_INK, null, -1);
        copy.setInkList(((Ink) page.getAnnot(null, 0)).getInkList());
        copy.resetAppearance();

        try (PDDocument pd = Loader.loadPDF(Fixture.save(page, tmp))) {
            COSArray list = pd.getPage(0).getAnnotations().get(2).getCOSObject().getCOSArray(COSName.getPDFName("InkList"));
            assertEquals(2, list.size());
            assertArrayEquals(new float[] {10, 10, 20, 30, 40, 10}, ((COSArray) list.getObject(0)).toFloatArray(), 0);
            assertArrayEquals(new float[] {50, 50, 60, 70}, ((COSArray) list.getObject(1)).toFloatArray(), 0);
        }
    }
}
