package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.annots.Fixture.code;
import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.DateTime;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DateTime date() {
        DateTime date = new DateTime((short) 2024, (short) 5, (short) 6, (short) 7, (short) 8, (short) 9, (short) 0);
        date.setTimeZoneHour((short) -3);
        date.setTimeZoneMinute((short) 30);
        return date;
    }

    private static void assertDate(DateTime d) {
        assertArrayEquals(new int[] {2024, 5, 6, 7, 8, 9, -3, 30}, new int[] {d.getYear(), d.getMonth(), d.getDay(),
            d.getHour(), d.getMinute(), d.getSecond(), d.getTimeZoneHour(), d.getTimeZoneMinute()});
    }

    @Test
    public void commonPropertiesAndAppearanceSurviveSaving() throws Exception {
        PDFPage page = Fixture.newPage();
        Line line = (Line) page.addAnnot(rect(100, 100, 200, 140), Annot.TYPE_LINE, null, 0);
        RectF r = line.getRect();
        line.move(rect(r.left + 200, r.bottom + 300, r.right + 200, r.top + 300));
        assertEquals(new PointF(300, 420), line.getLinePosition()[0]);
        Matrix flip = new Matrix();
        flip.setValues(new float[] {1, 0, 0, 0, -1, 792, 0, 0, 1});
        assertEquals(new Rect(Math.round(r.left) + 200, 492 - Math.round(r.top), Math.round(r.right) + 200,
                492 - Math.round(r.bottom)), line.getDeviceRect(false, flip));
        line.setFlags(Annot.FLAG_PRINT | Annot.FLAG_LOCKED);
        line.setName("n1");
        line.setContents("says");
        Annot.Border dashed = new Annot.Border();
        dashed.setStyle(Annot.BORDERSTYLE_DASHED);
        dashed.setWidth(3);
        dashed.setDashPattern(new float[] {3, 1});
        line.setBorder(dashed);
        line.setBorderColor(0x0000FF);
        line.setModifiedDateTime(date());
        line.resetAppearance();
        RectF drawn = line.getRect();

        Text note = (Text) page.addAnnot(rect(10, 10, 30, 30), Annot.TYPE_TEXT, null, 1);
        note.setFlags(Annot.FLAG_NOZOOM);
        Matrix twice = new Matrix();
        twice.setValues(new float[] {2, 0, 0, 0, -2, 1584, 0, 0, 1});
        RectF n = note.getRect();
        Rect zoomed = note.getDeviceRect(false, twice);
        assertEquals(new Rect(Math.round(2 * n.left), Math.round(1584 - 2 * n.top), Math.round(2 * n.right),
                Math.round(1584 - 2 * n.bottom)), zoomed);
        assertEquals(new Rect(zoomed.left, zoomed.top, zoomed.left + Math.round(n.width()),
                zoomed.top - Math.round(n.height())), note.getDeviceRect(true, twice));
        assertNull(note.getBorder());
        Annot.Border cloudy = new Annot.Border();
        cloudy.setStyle(Annot.BORDERSTYLE_CLOUDY);
        cloudy.setCloudIntensity(1.5f);
        Annot circle = page.addAnnot(rect(10, 100, 60, 150), Annot.TYPE_CIRCLE, null, 2);
        circle.setBorder(cloudy);
        Annot popup = page.addAnnot(rect(10, 200, 60, 250), Annot.TYPE_POPUP, null, 3);
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(popup::resetAppearance));

        File saved = Fixture.save(page, tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            BufferedImage image = new PDFRenderer(pd).renderImage(0);
            assertEquals(0x0000FF, image.getRGB(350, 372) & 0xFFFFFF);
        }
        PDFPage again = Fixture.open(saved).getPage(0);
        again.loadAnnots();
        Line l = (Line) again.getAnnot(null, 0);
        assertEquals(Annot.FLAG_PRINT | Annot.FLAG_LOCKED, l.getFlags());
        assertEquals("n1", l.getName());
        assertEquals("says", l.getContents());
        assertEquals(Annot.BORDERSTYLE_DASHED, l.getBorder().getStyle());
        assertEquals(3, l.getBorder().getWidth(), 0);
        assertArrayEquals(new float[] {3, 1}, l.getBorder().getDashPattern(), 0);
        assertEquals(0x0000FF, l.getBorderColor());
        assertDate(l.getModifiedDateTime());
        assertEquals(drawn, l.getRect());
        Annot.Border c = again.getAnnot(null, 2).getBorder();
        assertEquals(Annot.BORDERSTYLE_CLOUDY, c.getStyle());
        assertEquals(1.5f, c.getCloudIntensity(), 0);
    }

    @Test
    public void markupPropertiesStatesRepliesAndGroups() throws Exception {
        PDFPage page = Fixture.newPage();
        Square square = (Square) page.addAnnot(rect(10, 10, 60, 60), Annot.TYPE_SQUARE, null, 0);
        Circle circle = (Circle) page.addAnnot(rect(70, 10, 120, 60), Annot.TYPE_CIRCLE, null, 1);
        Ink ink = (Ink) page.addAnnot(rect(130, 10, 180, 60), Annot.TYPE_INK, null, 2);
        assertNull(square.getTitle());
        assertEquals(1, square.getOpacity(), 0);
        assertNull(square.getIntent());
        square.setSubject("subject");
        square.setTitle("author");
        square.setOpacity(0.5f);
        square.setCreationDateTime(date());
        circle.setIntent("CircleCloud");

        Markup accepted = square.addState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_ACCEPTED);
        square.addState(Markup.STATEMODEL_MARKED, Markup.STATE_MARKED_MARKED);
        square.setState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_REJECTED);
        assertEquals(2, square.countStateAnnots(Markup.STATEMODEL_REVIEW));
        assertArrayEquals(new int[] {0, 0, 1, 1}, square.getState());
        accepted.setState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_COMPLETED);
        assertArrayEquals(new int[] {1, 3}, square.getStateAnnot(Markup.STATEMODEL_REVIEW, 0).getState());
        assertNull(square.getStateAnnot(Markup.STATEMODEL_MARKED, 1));

        square.insertReply(-1).setContents("second");
        Markup first = square.insertReply(0);
        first.setContents("first");
        first.insertReply(0);
        assertEquals(2, square.countReplies());
        assertEquals("first", square.getReply(0).getContents());
        int count = page.countAnnots(null);
        assertTrue(square.removeReply(0));
        assertEquals(count - 2, page.countAnnots(null));
        assertFalse(square.removeReply(5));

        Markup.setGroup(new Markup[] {square, circle, ink}, 1);
        assertTrue(square.isGrouped());
        assertEquals(circle.getHandle(), ink.getGroupHeader().getHandle());
        Markup[] members = square.getGroupElements();
        assertArrayEquals(new long[] {circle.getHandle(), square.getHandle(), ink.getHandle()},
                new long[] {members[0].getHandle(), members[1].getHandle(), members[2].getHandle()});
        assertEquals(1, square.countReplies());
        ink.unGroup();
        assertFalse(circle.isGrouped());
        assertNull(square.getGroupElements());
        Markup.setGroup(new Markup[] {square, ink}, 0);

        PDFPage again = Fixture.reopen(page, 0, tmp);
        Square s = (Square) again.getAnnot(null, 0);
        assertEquals("subject", s.getSubject());
        assertEquals("author", s.getTitle());
        assertEquals(0.5f, s.getOpacity(), 0.001);
        assertDate(s.getCreationDateTime());
        assertEquals("CircleCloud", ((Circle) again.getAnnot(null, 1)).getIntent());
        assertArrayEquals(new int[] {0, 0, 1, 1}, s.getState());
        assertEquals("second", s.getReply(0).getContents());
        Ink i = (Ink) again.getAnnot(null, 2);
        assertEquals(s.getHandle(), i.getGroupHeader().getHandle());

        s.removeAllStates();
        s.removeAllReplies();
        assertEquals(0, s.countStateAnnots(Markup.STATEMODEL_MARKED));
        assertEquals(0, s.countReplies());
        again.removeAnnot(s);
        assertFalse(i.isGrouped());
        assertEquals(2, again.countAnnots(null));
    }
}
