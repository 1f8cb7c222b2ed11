/*
 * Tests the annotation API against real PDF files: adding every annotation type, lookup by index,
 * point and tab order, copying an annotation through an archive or FDF, and checking that common
 * and markup properties survive saving. Each test builds a page through Fixture.newPage or
 * PDFDocument.create and calls loadAnnots before touching annotations. It then saves and reloads
 * with Fixture.reopen and asserts on the reloaded objects. PDFBox writes or reads the file
 * directly where a test needs a view of the PDF that does not pass through the SDK. Every file
 * lives in the per-test TemporaryFolder.
 */
package com.zaltero.gsdk.pdf.annots;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.annots.Fixture.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.RenderTest;
import com.zaltero.gsdk.pdf.Saved;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working android.graphics classes (Matrix, PointF, Rect, RectF) on the JVM,
 * which the SDK calls and these assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The order matters: each type is appended, so its position here is its page index in the
     * first test (8 is highlight, 12 is stamp, 25 is 3D).
     */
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
            // An index of -1 appends, so the page ends with 26 annotations in list order.
            Annot a = page.addAnnot(rect(10, 10, 60, 40), type, null, -1);
            assertEquals(type, a.getType());
        }
        assertTrue(page.getAnnot(null, 8) instanceof Highlight);
        assertTrue(page.getAnnot(null, 12) instanceof RubberStamp);
        assertTrue(page.getAnnot(null, 25) instanceof Annot3D);
        // Inserting at 0 shifts every earlier annotation up by one, which gives 27 in all.
        Annot first = page.addAnnot(rect(0, 0, 5, 5), Annot.TYPE_SQUARE, null, 0);
        // getAnnot hands back the same Java object that addAnnot returned, not a new wrapper.
        assertSame(first, page.getAnnot(null, 0));
        assertEquals(27, page.countAnnots(null));
        // After the shift, index 5 holds the original square, the second square on the page, so
        // its index among squares is 1. Index 6 is a circle, and a type it does not have gives -1.
        assertEquals(1, page.getAnnot(null, 5).getIndex(Annot.TYPE_SQUARE));
        assertEquals(-1, page.getAnnot(null, 6).getIndex(Annot.TYPE_SQUARE));
        assertNull(page.getAnnot(null, 27));
        // An unknown type string makes the call fail with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> page.addAnnot(rect(0, 0, 5, 5), "Bogus", null, 0)));

        long handle = page.getAnnot(null, 1).getHandle();
        // Closing the page and fetching it again, then loading, unloading and reloading the
        // annotations, must still give the same native handle for the same annotation.
        page.getDocument().closePage(page);
        PDFPage fresh = page.getDocument().getPage(0);
        fresh.loadAnnots();
        fresh.unloadAnnots();
        fresh.loadAnnots();
        assertEquals(handle, fresh.getAnnot(null, 1).getHandle());

        Annot gone = fresh.getAnnot(null, 1);
        fresh.removeAnnot(gone);
        assertEquals(26, fresh.countAnnots(null));
        // Once removed, the old wrapper is dead, and any call on it fails with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(gone::getType));
        assertNotEquals(handle, fresh.addAnnot(rect(0, 0, 5, 5), Annot.TYPE_INK, null, 1).getHandle());

        // 26 left after the removal plus the new ink annotation gives the 27 that must survive the
        // save.
        PDFPage again = Fixture.reopen(fresh, 0, tmp);
        assertEquals(27, again.countAnnots(null));
        assertEquals(Annot.TYPE_INK, again.getAnnot(null, 1).getType());
    }

    @Test
    public void findsAnnotsAtPointsAndInTabOrder() throws Exception {
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(200, 200));
            // In PDF, Tabs /R asks for row order: top to bottom, then left to right within a row.
            p.getCOSObject().setName(COSName.getPDFName("Tabs"), "R");
            pd.addPage(p);
            // Each entry is left, bottom, right, top, turned into origin plus width and height
            // below.
            float[][] rects = {{100, 20, 150, 60}, {10, 120, 60, 160}, {10, 20, 60, 60}, {30, 30, 80, 80}};
            for (float[] r : rects) {
                PDAnnotationSquare s = new PDAnnotationSquare();
                s.setRectangle(new PDRectangle(r[0], r[1], r[2] - r[0], r[3] - r[1]));
                p.getAnnotations().add(s);
            }
            p.getAnnotations().get(3).setHidden(true);
            pd.save(in);
        }
        PDFPage page = Saved.open(in).getPage(0);
        page.loadAnnots();
        Annot[] order = page.getAllAnnotsByTabOrder(null);
        // Sorted by top edge: #1 (160), #3 (80), then #2 and #0 share top 60 and #2 comes first
        // because its left edge is 10, not 100. The hidden #3 keeps its place.
        assertArrayEquals(new Annot[] {page.getAnnot(null, 1), page.getAnnot(null, 3), page.getAnnot(null, 2),
            page.getAnnot(null, 0)}, order);

        // (55,55) lies in both #2 and the later, hidden #3. The hit is #2, so the hidden one is
        // passed over.
        assertSame(page.getAnnot(null, 2), page.getAnnotAtPos(null, new PointF(55, 55), 0));
        assertNull(page.getAnnotAtPos(null, new PointF(65, 55), 0));
        // (65,55) is 5 units right of #2's right edge at 60. A tolerance of 0 misses and 5 hits,
        // so a distance equal to the tolerance counts.
        assertSame(page.getAnnot(null, 2), page.getAnnotAtPos(null, new PointF(65, 55), 5));
        Matrix toDevice = new Matrix();
        // The device transform is x' = 2x and y' = 400 - 2y. Device (250,300) is page (125,50),
        // inside #0.
        toDevice.setValues(new float[] {2, 0, 0, 0, -2, 400, 0, 0, 1});
        assertSame(page.getAnnot(null, 0), page.getAnnotAtDevicePos(null, toDevice, new Point(250, 300), 0));
        assertNull(page.getAnnotAtDevicePos(null, toDevice, new Point(320, 300), 10));
        // Device (320,300) is page (160,50), 10 page units or 20 pixels past #0's right edge at
        // 150. Tolerance 10 misses and 20 hits, so the tolerance is measured in device pixels.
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
        // The colour is 0xRRGGBB with no alpha. resetAppearance redraws the square so the fill
        // appears in rendering.
        square.setFillColor(0x00FF00);
        square.resetAppearance();
        square.insertReply(0);
        // The reply covers nothing of the square: its inside renders green.
        assertEquals(0xFF00FF00, RenderTest.render(first, RenderContext.FLAG_ANNOT).getPixel(32, 192));
        Archive archive = Archive.create();
        first.serializeAnnot(archive, square);
        // The bytes pass into a separate archive, so the copy does not depend on the first one,
        // which is released next.
        Archive loaded = Archive.create();
        loaded.loadData(archive.getData());
        archive.release();

        Square copy = (Square) second.deserializeAnnot(loaded);
        assertEquals("kept", copy.getContents());
        assertEquals(0x00FF00, copy.getFillColor());
        // Contents and fill travel with the square, but its reply does not.
        assertEquals(0, copy.countReplies());

        // The rect is taken before saving so it can be compared after the round trip.
        RectF rect = copy.getRect();
        PDFPage again = Fixture.reopen(second, 1, tmp);
        Square saved = (Square) again.getAnnot(null, 0);
        assertEquals(rect, saved.getRect());
        assertEquals(0x00FF00, saved.getFillColor());
        // The released archive no longer has a valid handle, even though its data was copied.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, code(archive::getData));
    }

    @Test
    public void markupAnnotsTravelThroughFdfToTheSamePages() throws Exception {
        PDFDocument source = PDFDocument.create();
        PDFPage first = source.createPage(0);
        PDFPage second = source.createPage(1);
        first.loadAnnots();
        second.loadAnnots();
        Text note = (Text) first.addAnnot(rect(10, 10, 30, 30), Annot.TYPE_TEXT, null, -1);
        // Four annotations are made: a note, its reply, a link and a square on the second page.
        note.insertReply(0).setContents("reply");
        first.addAnnot(rect(50, 50, 90, 60), Annot.TYPE_LINK, null, -1);
        second.addAnnot(rect(100, 100, 200, 200), Annot.TYPE_SQUARE, null, -1).setContents("square");
        File fdf = tmp.newFile();
        source.exportAnnotsToFDF("source.pdf", FileHandler.create(fdf.getPath(), FileHandler.FILEMODE_TRUNCATE));
        try (FDFDocument read = Loader.loadFDF(fdf)) {
            assertEquals("source.pdf", read.getCatalog().getFDF().getFile().getFile());
            // Three annotations reach the FDF. The later checks find the note, its reply and the
            // square but no link, so the link is left out.
            assertEquals(3, read.getCatalog().getFDF().getAnnotations().size());
        }

        // The target has a second page so the square can land at page index 1, as in the source.
        PDFDocument target = PDFDocument.create();
        target.createPage(0);
        PDFPage page = target.createPage(1);
        target.importAnnotsFromFDF(FileHandler.create(fdf.getPath(), FileHandler.FILEMODE_READONLY));
        FileHandler junk = FileHandler.create(Files.write(tmp.newFile().toPath(), "junk".getBytes()).toString(),
                FileHandler.FILEMODE_READONLY);
        // A file holding only the text "junk" fails with ERRCODE_FORMAT.
        assertEquals(PDFException.ERRCODE_FORMAT, code(() -> target.importAnnotsFromFDF(junk)));

        PDFPage again = Fixture.reopen(page, 1, tmp);
        assertEquals(1, again.countAnnots(null));
        assertEquals("square", again.getAnnot(null, 0).getContents());
        PDFPage front = again.getDocument().getPage(0);
        front.loadAnnots();
        assertEquals(2, front.countAnnots(null));
        assertEquals("reply", ((Text) front.getAnnot(null, 0)).getReply(0).getContents());
    }

    /**
     * A fixed date whose time-zone offset has a negative hour and a nonzero minute, so both sign
     * and minutes must survive storage.
     */
    private static DateTime date() {
        DateTime date = new DateTime((short) 2024, (short) 5, (short) 6, (short) 7, (short) 8, (short) 9, (short) 0);
        date.setTimeZoneHour((short) -3);
        date.setTimeZoneMinute((short) 30);
        return date;
    }

    /**
     * Compares all eight fields at once, so a failure shows which field changed.
     */
    private static void assertDate(DateTime d) {
        assertArrayEquals(new int[] {2024, 5, 6, 7, 8, 9, -3, 30}, new int[] {d.getYear(), d.getMonth(), d.getDay(),
            d.getHour(), d.getMinute(), d.getSecond(), d.getTimeZoneHour(), d.getTimeZoneMinute()});
    }

    @Test
    public void commonPropertiesAndAppearanceSurviveSaving() throws Exception {
        PDFPage page = Fixture.newPage();
        Line line = (Line) page.addAnnot(rect(100, 100, 200, 140), Annot.TYPE_LINE, null, 0);
        RectF r = line.getRect();
        // Shifts the rect 200 right and 300 up. The line's first point moves with it, ending at
        // (300,420).
        line.move(rect(r.left + 200, r.bottom + 300, r.right + 200, r.top + 300));
        assertEquals(new PointF(300, 420), line.getLinePosition()[0]);
        Matrix flip = new Matrix();
        // Flips y on a page 792 high: device y = 792 - page y. The moved top r.top + 300 becomes
        // 492 - r.top.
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
        // Taken after resetAppearance and compared with the reloaded rect, so the saved rect must
        // be the one after the redraw.
        RectF drawn = line.getRect();

        Text note = (Text) page.addAnnot(rect(10, 10, 30, 30), Annot.TYPE_TEXT, null, 1);
        // NOZOOM keeps the note's on-screen size fixed when the view is scaled.
        note.setFlags(Annot.FLAG_NOZOOM);
        Matrix twice = new Matrix();
        twice.setValues(new float[] {2, 0, 0, 0, -2, 1584, 0, 0, 1});
        RectF n = note.getRect();
        Rect zoomed = note.getDeviceRect(false, twice);
        // RectF values here keep top above bottom, so height() is negative (rect(10,10,30,30) has
        // height -20). Without NOZOOM handling the device height is the doubled size, 40 in that
        // case.
        assertEquals(Math.round(-2 * n.height()), zoomed.height());
        assertEquals(new Rect(zoomed.left, zoomed.top, zoomed.left + Math.round(n.width()),
                zoomed.top - Math.round(n.height())), note.getDeviceRect(true, twice));
        // A text note starts with no border at all.
        assertNull(note.getBorder());
        Annot.Border cloudy = new Annot.Border();
        cloudy.setStyle(Annot.BORDERSTYLE_CLOUDY);
        cloudy.setCloudIntensity(1.5f);
        Annot circle = page.addAnnot(rect(10, 100, 60, 150), Annot.TYPE_CIRCLE, null, 2);
        circle.setBorder(cloudy);
        Annot popup = page.addAnnot(rect(10, 200, 60, 250), Annot.TYPE_POPUP, null, 3);
        // Popups have no appearance to rebuild, so the call fails with ERRCODE_UNSUPPORTED.
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(popup::resetAppearance));

        File saved = Saved.saveAndClose(page.getDocument(), tmp);
        try (PDDocument pd = Loader.loadPDF(saved)) {
            BufferedImage image = new PDFRenderer(pd).renderImage(0);
            // At PDFBox's default scale of one pixel per point and a page height of 792, pixel
            // (350,372) is page (350,420), on the moved line. The mask drops alpha before
            // comparing with the blue border colour.
            assertEquals(0x0000FF, image.getRGB(350, 372) & 0xFFFFFF);
        }
        PDFPage again = Saved.open(saved).getPage(0);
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
        // Index 2 is the circle that got the cloudy border.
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
        // The defaults for a new square are no title, full opacity and no intent.
        assertNull(square.getTitle());
        assertEquals(1, square.getOpacity(), 0);
        assertNull(square.getIntent());
        square.setSubject("subject");
        square.setTitle("author");
        square.setOpacity(0.5f);
        square.setCreationDateTime(date());
        circle.setIntent("CircleCloud");

        // addState returns the state annotation it creates, so that annotation can be changed
        // later on its own.
        Markup accepted = square.addState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_ACCEPTED);
        square.addState(Markup.STATEMODEL_MARKED, Markup.STATE_MARKED_MARKED);
        square.setState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_REJECTED);
        // addState and setState each add a review state, giving two.
        assertEquals(2, square.countStateAnnots(Markup.STATEMODEL_REVIEW));
        assertArrayEquals(new int[] {0, 0, 1, 1}, square.getState());
        accepted.setState(Markup.STATEMODEL_REVIEW, Markup.STATE_REVIEW_COMPLETED);
        // Changing the returned state annotation is visible as review state 0, so states are
        // indexed in the order they were added.
        assertArrayEquals(new int[] {1, 3}, square.getStateAnnot(Markup.STATEMODEL_REVIEW, 0).getState());
        // Only one marked state exists, so index 1 gives null.
        assertNull(square.getStateAnnot(Markup.STATEMODEL_MARKED, 1));

        square.insertReply(-1).setContents("second");
        // Index 0 inserts ahead of the appended "second". The reply to "first" makes a nested
        // reply.
        Markup first = square.insertReply(0);
        first.setContents("first");
        first.insertReply(0);
        // Only direct replies count: the nested reply is not included.
        assertEquals(2, square.countReplies());
        assertEquals("first", square.getReply(0).getContents());
        int count = page.countAnnots(null);
        assertTrue(square.removeReply(0));
        // Removing reply 0 also removes its own reply, taking two annotations off the page.
        assertEquals(count - 2, page.countAnnots(null));
        assertFalse(square.removeReply(5));

        // The index picks the group header: index 1 is the circle.
        Markup.setGroup(new Markup[] {square, circle, ink}, 1);
        assertTrue(square.isGrouped());
        assertEquals(circle.getHandle(), ink.getGroupHeader().getHandle());
        Markup[] members = square.getGroupElements();
        // Group members list the header first, then the others in the order given.
        assertArrayEquals(new long[] {circle.getHandle(), square.getHandle(), ink.getHandle()},
                new long[] {members[0].getHandle(), members[1].getHandle(), members[2].getHandle()});
        // Group members are not counted as replies.
        assertEquals(1, square.countReplies());
        ink.unGroup();
        // Ungrouping any member breaks up the whole group.
        assertFalse(circle.isGrouped());
        assertNull(square.getGroupElements());
        // The square now heads a group with the ink, which the reloaded ink must report.
        Markup.setGroup(new Markup[] {square, ink}, 0);

        PDFPage again = Fixture.reopen(page, 0, tmp);
        Square s = (Square) again.getAnnot(null, 0);
        assertEquals("subject", s.getSubject());
        assertEquals("author", s.getTitle());
        assertEquals(0.5f, s.getOpacity(), 0.001);
        assertDate(s.getCreationDateTime());
        assertEquals("CircleCloud", ((Circle) again.getAnnot(null, 1)).getIntent());
        assertArrayEquals(new int[] {0, 0, 1, 1}, s.getState());
        // After the first reply was removed, "second" is reply 0.
        assertEquals("second", s.getReply(0).getContents());
        Ink i = (Ink) again.getAnnot(null, 2);
        assertEquals(s.getHandle(), i.getGroupHeader().getHandle());

        s.removeAllStates();
        s.removeAllReplies();
        assertEquals(0, s.countStateAnnots(Markup.STATEMODEL_MARKED));
        assertEquals(0, s.countReplies());
        again.removeAnnot(s);
        // Removing the header ungroups the ink, and only the circle and ink remain.
        assertFalse(i.isGrouped());
        assertEquals(2, again.countAnnots(null));
    }
}
