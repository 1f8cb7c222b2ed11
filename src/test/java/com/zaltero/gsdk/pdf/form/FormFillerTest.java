/*
 * Tests the form filler and the app callbacks it drives. A Recorder handler logs each callback as
 * text so a test can compare the exact calls and their order. The filler is begun and ended
 * through the form. The handler is registered by document handle and released when it is replaced
 * or the document closes. A helper renders only the page's form controls into a bitmap and samples
 * one pixel per control to read highlight colours.
 */
package com.zaltero.gsdk.pdf.form;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.form.Forms.add;
import static com.zaltero.gsdk.pdf.form.Forms.field;
import static com.zaltero.gsdk.pdf.form.Forms.form;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormFillerTest {

    /** Records the app callbacks as text. */
    static class Recorder extends FormActionHandler {
        /**
         * Filled in call order; tests clear it between steps so a comparison sees only the calls
         * one action caused.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void invalidateRect(Object clientData, PDFDocument document, int pageIndex, RectF rect) {
            // Logs left, top, right, bottom; the helper's boxes have top y + 20, so the text field
            // at 10, 10 logs 10.0,30.0,60.0,10.0.
            calls.add("invalidate " + pageIndex + " " + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
        }

        @Override
        public void release(Object clientData) {
            calls.add("release " + clientData);
        }

        @Override
        public void setChangeMark(Object clientData, PDFDocument document, boolean changed) {
            calls.add("changed " + changed);
        }

        @Override
        public int alert(Object clientData, String msg, String title, int type, int icon) {
            calls.add("alert " + msg);
            return 0;
        }
    }

    @Test
    public void beginsAndEndsTheFillerAndStartsAgain() throws Exception {
        PDFForm form = form(1);
        PDFFormFiller filler = form.beginFormFiller();
        // While a filler exists, beginFormFiller returns it again; after endFormFiller that object
        // fails with ERRCODE_PARAM, and the next begin makes a new one.
        assertSame(filler, form.beginFormFiller());
        form.endFormFiller();
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> filler.showHighlight(true)));
        PDFFormFiller again = form.beginFormFiller();
        assertNotSame(filler, again);
        assertNotEquals(0, again.getHandle());
        again.showHighlight(true);
    }

    @Test
    public void highlightAndFilledValuesAskTheAppToRepaint() throws Exception {
        PDFForm form = form(1);
        add(form, 0, "t", PDFFormField.TYPE_TEXTFIELD, 10, 10);
        add(form, 0, "c", PDFFormField.TYPE_CHECKBOX, 100, 10);
        Recorder app = new Recorder();
        PDFFormFiller.setActionHandler(form.getDocument().getHandle(), app);
        PDFFormFiller filler = form.beginFormFiller();
        filler.setHighlightColor(PDFFormField.TYPE_UNKNOWN, 0xFFFF00);
        // Setting a colour while highlighting is off asks for no repaint.
        assertTrue(app.calls.isEmpty());
        filler.showHighlight(true);
        // Turning highlighting on invalidates each control's rectangle, in the order the controls
        // were added.
        assertEquals(List.of("invalidate 0 10.0,30.0,60.0,10.0", "invalidate 0 100.0,30.0,150.0,10.0"), app.calls);
        app.calls.clear();
        filler.setHighlightColor(PDFFormField.TYPE_CHECKBOX, 0x00FF00);
        // Changing one type's colour repaints only the controls of that type.
        assertEquals(List.of("invalidate 0 100.0,30.0,150.0,10.0"), app.calls);
        // Rendered controls lie on their highlight: the text field's type has none, so the default.
        assertArrayEquals(new int[] {0xFFFFFF00, 0xFF00FF00}, controls(form.getDocument().getPage(0)));
        filler.showHighlight(false);
        // With highlighting off, nothing is drawn under these controls, so both sampled pixels
        // stay fully transparent.
        assertArrayEquals(new int[] {0, 0}, controls(form.getDocument().getPage(0)));
        app.calls.clear();
        field(form, "t").setValue("typed");
        // A value change first repaints the field's control and then marks the document as
        // changed.
        assertEquals(List.of("invalidate 0 10.0,30.0,60.0,10.0", "changed true"), app.calls);
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> filler.setHighlightColor(7, 0)));

        // A replaced handler is released, and so is the document's handler when it closes.
        app.calls.clear();
        // clientData is set on the old handler so its release line shows which handler was let go.
        app.clientData = "first";
        Recorder next = new Recorder();
        PDFFormFiller.setActionHandler(form.getDocument().getHandle(), next);
        assertEquals(List.of("release first"), app.calls);
        form.getDocument().close();
        // Closing the document releases the current handler, whose clientData was never set.
        assertEquals(List.of("release null"), next.calls);
    }

    /** The pixels at the centres of the text field and the check box of the page's rendered controls. */
    private static int[] controls(PDFPage page) throws Exception {
        // At one pixel per point, each box's centre at page y 20 lands on row 792 - 20 = 772, and
        // x 35 and 125 are the middles of 10..60 and 100..150.
        Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        RenderContext context = RenderContext.create();
        context.setMatrix(page.getDisplayMatrix(0, 0, 612, 792, PDFPage.ROTATION_0));
        page.startRenderPageFormControls(context, Renderer.create(bitmap)).continueProgress(0);
        return new int[] {bitmap.getPixel(35, 772), bitmap.getPixel(125, 772)};
    }
}
