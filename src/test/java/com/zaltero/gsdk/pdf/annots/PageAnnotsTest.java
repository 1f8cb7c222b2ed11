package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.code;
import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;

import java.io.File;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageAnnotsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String[] TYPES = {Annot.TYPE_TEXT, Annot.TYPE_LINK, Annot.TYPE_FREETEXT, Annot.TYPE_LINE,
        Annot.TYPE_SQUARE, Annot.TYPE_CIRCLE, Annot.TYPE_POLYGON, Annot.TYPE_POLYLINE, Annot.TYPE_HIGHLIGHT,
        Annot.TYPE_UNDERLINE, Annot.TYPE_SQUIGGLY, Annot.TYPE_STRIKEOUT, Annot.TYPE_STAMP, Annot.TYPE_CARET,
        Annot.TYPE_INK, Annot.TYPE_POPUP, Annot.TYPE_FILEATTACHMENT, Annot.TYPE_SOUND, Annot.TYPE_MOVIE,
        Annot.TYPE_WIDGET, Annot.TYPE_SCREEN, Annot.TYPE_PRINTERMARK, Annot.TYPE_TRAPNET, Annot.TYPE_WATERMARK,
        Annot.TYPE_PSI, Annot.TYPE_3D};

    @Test
    public void addsEveryTypeAndKeepsOneHandlePerAnnot() throws Exception {
        PDFPage page = Fixture.newPage();
        for (String type : TYPES) {
            Annot a = page.addAnnot(rect(10, 10, 60, 40), type, null, -1);
            assertEquals(type, a.getType());
        }
        assertTrue(page.getAnnot(null, 8) instanceof Highlight);
        assertTrue(page.getAnnot(null, 12) instanceof RubberStamp);
        assertTrue(page.getAnnot(null, 25) instanceof Annot3D);
        Annot first = page.addAnnot(rect(0, 0, 5, 5), Annot.TYPE_SQUARE, null, 0);
        assertSame(first, page.getAnnot(null, 0));
        assertEquals(27, page.countAnnots(null));
        assertEquals(1, page.getAnnot(null, 5).getIndex(Annot.TYPE_SQUARE));
        assertEquals(-1, page.getAnnot(null, 6).getIndex(Annot.TYPE_SQUARE));
        assertNull(page.getAnnot(null, 27));
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> page.addAnnot(rect(0, 0, 5, 5), "Bogus", null, 0)));

        long handle = page.getAnnot(null, 1).getHandle();
        PDFPage same = page.getDocument().getPage(0);
        page.getDocument().closePage(page);
        PDFPage fresh = page.getDocument().getPage(0);
        fresh.loadAnnots();
        fresh.unloadAnnots();
        fresh.loadAnnots();
        assertEquals(handle, fresh.getAnnot(null, 1).getHandle());

        Annot gone = fresh.getAnnot(null, 1);
        fresh.removeAnnot(gone);
        assertEquals(26, fresh.countAnnots(null));
        assertEquals(PDFException.ERRCODE_PARAM, code(gone::getType));
        assertNotEquals(handle, fresh.addAnnot(rect(0, 0, 5, 5), Annot.TYPE_INK, null, 1).getHandle());

        PDFPage again = Fixture.reopen(fresh, 0, tmp);
        assertEquals(27, again.countAnnots(null));
        assertEquals(Annot.TYPE_INK, again.getAnnot(null, 1).getType());
        assertEquals(Annot.TYPE_3D, again.getAnnot(null, 26).getType());
        assertTrue(same != fresh);
    }

    @Test
    public void findsAnnotsAtPointsAndInTabOrder() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(200, 200));
            p.getCOSObject().setName(COSName.getPDFName("Tabs"), "R");
            pd.addPage(p);
            float[][] rects = {{100, 20, 150, 60}, {10, 120, 60, 160}, {10, 20, 60, 60}, {30, 30, 80, 80}};
            for (float[] r : rects) {
                PDAnnotationSquare s = new PDAnnotationSquare();
                s.setRectangle(new PDRectangle(r[0], r[1], r[2] - r[0], r[3] - r[1]));
                p.getAnnotations().add(s);
            }
            p.getAnnotations().get(3).setHidden(true);
            pd.save(in);
        }
        PDFPage page = Fixture.open(in).getPage(0);
        page.loadAnnots();
        Annot[] order = page.getAllAnnotsByTabOrder(null);
        assertArrayEquals(new Annot[] {page.getAnnot(null, 1), page.getAnnot(null, 3), page.getAnnot(null, 2),
            page.getAnnot(null, 0)}, order);

        assertSame(page.getAnnot(null, 2), page.getAnnotAtPos(null, new PointF(55, 55), 0));
        assertNull(page.getAnnotAtPos(null, new PointF(65, 55), 0));
        assertSame(page.getAnnot(null, 2), page.getAnnotAtPos(null, new PointF(65, 55), 5));
        Matrix toDevice = new Matrix();
        toDevice.setValues(new float[] {2, 0, 0, 0, -2, 400, 0, 0, 1});
        assertSame(page.getAnnot(null, 0), page.getAnnotAtDevicePos(null, toDevice, new Point(250, 300), 0));
        assertNull(page.getAnnotAtDevicePos(null, toDevice, new Point(320, 300), 10));
        assertSame(page.getAnnot(null, 0), page.getAnnotAtDevicePos(null, toDevice, new Point(320, 300), 20));
    }

    @Test
    public void serializesAnAnnotIntoAnArchiveAndBack() throws Exception {
        PDFDocument doc = PDFDocument.create();
        PDFPage first = doc.createPage(0);
        PDFPage second = doc.createPage(1);
        first.loadAnnots();
        second.loadAnnots();
        Square square = (Square) first.addAnnot(rect(10, 10, 90, 50), Annot.TYPE_SQUARE, null, 0);
        square.setContents("kept");
        square.setFillColor(0x00FF00);
        Markup reply = square.insertReply(0);
        Archive archive = Archive.create();
        first.serializeAnnot(archive, square);
        Archive loaded = Archive.create();
        loaded.loadData(archive.getData());
        archive.release();

        Square copy = (Square) second.deserializeAnnot(loaded);
        assertEquals("kept", copy.getContents());
        assertEquals(square.getRect(), copy.getRect());
        assertEquals(0x00FF00, copy.getFillColor());
        assertEquals(0, copy.countReplies());
        assertEquals(1, square.countReplies());
        assertEquals(reply.getHandle(), square.getReply(0).getHandle());

        RectF rect = copy.getRect();
        PDFPage again = Fixture.reopen(second, 1, tmp);
        Square saved = (Square) again.getAnnot(null, 0);
        assertEquals(rect, saved.getRect());
        assertEquals(0x00FF00, saved.getFillColor());
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, code(archive::getData));
    }
}
