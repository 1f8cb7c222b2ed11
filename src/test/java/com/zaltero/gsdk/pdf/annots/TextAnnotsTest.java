package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextAnnotsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Annot.QuadpointsF quad(float left, float bottom, float right, float top) {
        Annot.QuadpointsF q = new Annot.QuadpointsF();
        q.x1 = left;
        q.y1 = top;
        q.x2 = right;
        q.y2 = top;
        q.x3 = left;
        q.y3 = bottom;
        q.x4 = right;
        q.y4 = bottom;
        return q;
    }

    @Test
    public void textTypesKeepIconsQuadsCaretsAndFreeTextLayout() throws Exception {
        PDFPage page = Fixture.newPage();
        page.addAnnot(rect(10, 700, 30, 720), Annot.TYPE_TEXT, null, -1);
        Text note = (Text) page.addAnnot(rect(40, 700, 60, 720), Annot.TYPE_TEXT, null, -1);
        assertEquals(Text.ICONNAME_NOTE, note.getIconName());
        assertFalse(note.getOpenStatus());
        note.setIconName(Text.ICONNAME_UPLEFTARROW);
        note.setOpenStatus(true);
        note.resetAppearance();
        Highlight highlight = (Highlight) page.addAnnot(rect(10, 600, 200, 640), Annot.TYPE_HIGHLIGHT, null, -1);
        highlight.setQuadPoints(new Annot.QuadpointsF[] {quad(10, 620, 200, 640), quad(10, 600, 120, 618)});
        highlight.resetAppearance();
        Caret caret = (Caret) page.addAnnot(rect(10, 500, 30, 520), Annot.TYPE_CARET, null, -1);
        assertEquals("None", caret.getSymbol());
        caret.setSymbol("P");
        caret.setInnerRectMargin(new float[] {1, 1, 1, 1});

        FreeText box = (FreeText) page.addAnnot(rect(100, 300, 300, 400), Annot.TYPE_FREETEXT, null, -1);
        assertEquals(-1, box.getAlignment());
        DefaultAppearance da = box.getDefaultAppearance();
        assertEquals(3, da.flags);
        assertEquals(12, da.fontSize, 0);
        assertNotNull(da.font);
        da.flags = 7;
        da.fontSize = 9;
        da.textColor = 0xFF0000;
        da.textMatrix = new Matrix();
        da.textMatrix.setTranslate(5, 6);
        box.setDefaultAppearance(da);
        box.setFillColor(0xFFFF00);
        box.setAlignment(2);
        box.setCalloutLinePoints(new PointF(50, 200), new PointF(80, 250), new PointF(100, 250));
        box.setInnerRectMargin(new float[] {2, 2, 2, 2});
        box.setLineEndingStyle(Markup.LINEENDINGSTYLE_OPENARROW, Markup.LINEENDINGSTYLE_NONE);
        box.setIntent(Markup.INTENTNAME_FREETEXT_CALLOUT);
        box.setContents("hello");
        box.resetAppearance();

        File saved = Fixture.save(page, tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            assertNotEquals(annots.get(0).getNormalAppearanceStream().getCOSObject().toTextString(),
                    annots.get(1).getNormalAppearanceStream().getCOSObject().toTextString());
        }
        PDFPage again = Fixture.open(saved).getPage(0);
        again.loadAnnots();
        Text t = (Text) again.getAnnot(null, 1);
        assertEquals("UpLeftArrow", t.getIconName());
        assertTrue(t.getOpenStatus());
        Annot.QuadpointsF[] quads = ((Highlight) again.getAnnot(null, 2)).getQuadPoints();
        assertEquals(2, quads.length);
        assertEquals(120, quads[1].x4, 0);
        Caret c = (Caret) again.getAnnot(null, 3);
        assertEquals("P", c.getSymbol());
        assertArrayEquals(new float[] {1, 1, 1, 1}, c.getInnerRectMargin(), 0);
        FreeText f = (FreeText) again.getAnnot(null, 4);
        DefaultAppearance d = f.getDefaultAppearance();
        assertEquals(7, d.flags);
        assertEquals(9, d.fontSize, 0);
        assertEquals(0xFF0000, d.textColor);
        assertEquals(0xFF0000, f.getBorderColor());
        assertEquals(6, Fixture.values(d.textMatrix)[Matrix.MTRANS_Y], 0);
        assertNotNull(d.font);
        assertEquals(0xFFFF00, f.getFillColor());
        assertEquals(2, f.getAlignment());
        assertEquals(new PointF(80, 250), f.getCalloutLinePoints()[1]);
        assertArrayEquals(new float[] {2, 2, 2, 2}, f.getInnerRectMargin(), 0);
        assertArrayEquals(new String[] {"OpenArrow", "None"}, f.getLineEndingStyles());
        assertEquals("FreeTextCallout", f.getIntent());
        assertEquals("hello", f.getContents());
    }
}
