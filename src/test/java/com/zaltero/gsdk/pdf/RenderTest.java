/*
 * Renders a sample page into bitmaps and checks pixel colours to show what PDFPage's render calls
 * draw. The tests cover where the display matrix puts the page, how clip rects and colour modes
 * change pixels, which annotations the context flags and the per-annotation render calls include,
 * and how Renderer.drawBitmap clips. sample() and box() build the page with PDFBox, render() draws
 * it at two pixels a point into a gray bitmap, and colours() reads four probe pixels, one for each
 * coloured area. PageTest reuses these helpers and the colour constants.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormControl;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Opaque ARGB values; GRAY is the background every bitmap starts with, so a GRAY probe marks a
     * spot where nothing was drawn.
     */
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;
    static final int GREEN = 0xFF00FF00;
    static final int YELLOW = 0xFFFFFF00;
    static final int GRAY = 0xFF808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 200 x 100 page turned by rotate degrees: a red rectangle (20..60, 10..40) in its content, a
     * blue square annotation at (120..160, 10..40), a green text field at (120..160, 60..90) and a
     * yellow signature field at (20..60, 60..90).
     */
    static File sample(File f, int rotate) throws Exception {
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            page.setRotation(rotate);
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                cs.setNonStrokingColor(1f, 0f, 0f);
                cs.addRect(20, 10, 40, 30);
                cs.fill();
            }
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            // The square is blue (0, 0, 1); the calls to field() give the text widget green and
            // the signature widget yellow.
            box(pd, page, new PDAnnotationSquare(), 120, 10, 0, 0, 1);
            PDTextField text = new PDTextField(form);
            text.setPartialName("text");
            field(pd, page, text, 120, 60, 0, 1, 0);
            PDSignatureField sign = new PDSignatureField(form);
            sign.setPartialName("sign");
            field(pd, page, sign, 20, 60, 1, 1, 0);
            pd.save(f);
        }
        return f;
    }

    private static void field(PDDocument pd, PDPage page, PDField field, float x, float y, float r, float g, float b)
            throws Exception {
        // The field's first widget gets the rectangle and appearance, and adding the field to the
        // form's field list puts it in the AcroForm.
        box(pd, page, field.getWidgets().get(0), x, y, r, g, b);
        field.getAcroForm().getFields().add(field);
    }

    /** Puts a on page at a 40 x 30 rectangle from (x, y), printable, its appearance filled with (r, g, b). */
    static void box(PDDocument pd, PDPage page, PDAnnotation a, float x, float y, float r, float g, float b)
            throws Exception {
        // The 40 x 30 appearance bounding box matches this rectangle, so the appearance fills it
        // without scaling.
        a.setRectangle(new PDRectangle(x, y, 40, 30));
        a.setPage(page);
        // Printable, so print flattening includes it; a caller clears the flag to make a
        // screen-only annotation.
        a.setPrinted(true);
        PDAppearanceStream ap = new PDAppearanceStream(pd);
        ap.setBBox(new PDRectangle(40, 30));
        try (PDPageContentStream cs = new PDPageContentStream(pd, ap)) {
            cs.setNonStrokingColor(r, g, b);
            cs.addRect(0, 0, 40, 30);
            cs.fill();
        }
        PDAppearanceDictionary dict = new PDAppearanceDictionary();
        dict.setNormalAppearance(ap);
        a.setAppearance(dict);
        // setPage only sets the annotation's back reference; the page's annotation list is what
        // puts it on the page.
        page.getAnnotations().add(a);
    }

    static PDFPage open(File f) throws Exception {
        return Saved.open(f).getPage(0);
    }

    /** A 400 x 200 gray bitmap with the page rendered into it at two pixels a point (flags of the context). */
    public static Bitmap render(PDFPage page, int flags) throws Exception {
        Bitmap bitmap = gray();
        RenderContext context = context(page, flags);
        // The display matrix fills the whole 400 x 200 bitmap with the 200 x 100 page, which gives
        // two pixels a point.
        finish(page.startRender(context, Renderer.create(bitmap), PDFPage.RENDERFLAG_NORMAL));
        return bitmap;
    }

    private static Bitmap gray() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A gray background lets both white and black drawing show as a change.
        bitmap.eraseColor(GRAY);
        return bitmap;
    }

    private static RenderContext context(PDFPage page, int flags) throws Exception {
        RenderContext context = RenderContext.create();
        context.setMatrix(page.getDisplayMatrix(0, 0, 400, 200, PDFPage.ROTATION_0));
        context.setFlags(flags);
        return context;
    }

    private static void finish(Progress progress) throws Exception {
        // Runs the progress to the end in one call, then frees it.
        assertEquals(Progress.FINISHED, progress.continueProgress(0));
        progress.release();
    }

    /** The colours at the centres of the content rectangle, the square, the text field and the signature. */
    static int[] colours(Bitmap b) {
        // Page point (x, y) maps to (2x, 2(100 - y)): centres (40, 25), (140, 25), (140, 75) and
        // (40, 75) give (80, 150), (280, 150), (280, 50) and (80, 50).
        return new int[] {b.getPixel(80, 150), b.getPixel(280, 150), b.getPixel(280, 50), b.getPixel(80, 50)};
    }

    private static void assertColours(Bitmap b, int... expected) {
        // Compared as hex strings so that a failure shows readable colours.
        assertEquals(java.util.Arrays.toString(hex(expected)), java.util.Arrays.toString(hex(colours(b))));
    }

    private static String[] hex(int[] colours) {
        String[] s = new String[colours.length];
        for (int i = 0; i < colours.length; i++) {
            s[i] = Integer.toHexString(colours[i]);
        }
        return s;
    }

    @Test
    public void pageLandsWhereTheMatrixPutsIt() throws Exception {
        PDFPage page = open(sample(tmp.newFile(), 0));
        Bitmap bitmap = render(page, 0);
        // Flag 0 draws content only, so only the red probe changes.
        assertColours(bitmap, RED, GRAY, GRAY, GRAY);
        assertEquals(GRAY, bitmap.getPixel(10, 10));
        // The red rectangle starts at x 20 points, which is pixel 40.
        assertEquals(GRAY, bitmap.getPixel(39, 150));
        assertEquals(RED, bitmap.getPixel(40, 150));

        // Turned pages: the rectangle's centre goes where the display matrix sends it.
        for (int rotate : new int[] {90, 180, 270}) {
            PDFPage turned = open(sample(tmp.newFile(), rotate));
            // Every page rotation is combined with every display rotation.
            for (int rotation = 0; rotation < 4; rotation++) {
                Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                // A display area from (10, 20), 280 x 260, inside a 300 x 300 bitmap that starts
                // transparent.
                Matrix m = turned.getDisplayMatrix(10, 20, 280, 260, rotation);
                RenderContext context = RenderContext.create();
                context.setMatrix(m);
                finish(turned.startRender(context, Renderer.create(b), PDFPage.RENDERFLAG_NORMAL));
                // The red rectangle's centre in page space.
                float[] p = {40, 25};
                m.mapPoints(p);
                assertEquals(rotate + "/" + rotation, RED, b.getPixel((int) p[0], (int) p[1]));
                // Pixel (5, 5) lies outside the display area and stays transparent 0.
                assertEquals(0, b.getPixel(5, 5));
            }
        }
    }

    @Test
    public void clipAndColourModes() throws Exception {
        PDFPage page = open(sample(tmp.newFile(), 0));
        Bitmap bitmap = gray();
        Renderer renderer = Renderer.create(bitmap);
        // The clip keeps the left 80 pixels, cutting the red rectangle (pixels 40..120) at x 80.
        renderer.setClipRect(new Rect(0, 0, 80, 200));
        RenderContext context = context(page, 0);
        finish(page.startRender(context, renderer, PDFPage.RENDERFLAG_NORMAL));
        assertEquals(RED, bitmap.getPixel(79, 150));
        assertEquals(GRAY, bitmap.getPixel(80, 150));

        bitmap = gray();
        renderer = Renderer.create(bitmap);
        // Grayscale turns red into 0.299 times 255, about 76, which is 0x4C in each channel.
        renderer.setFlags(Renderer.FLAG_GRAYSCALE);
        finish(page.startRender(context, renderer, PDFPage.RENDERFLAG_NORMAL));
        assertEquals(0xFF4C4C4C, colours(bitmap)[0]);

        RenderColorOption option = new RenderColorOption();
        option.colorMode = RenderColorOption.COLORMODE_GRAY;
        // The gray colour mode set on the reused context gives the same value without the renderer
        // flag.
        context.setOption(0, option);
        assertEquals(0xFF4C4C4C, colours(render(page, context))[0]);

        // Blue foreground, yellow background: each channel moves from the foreground luminance
        // 76/255 of the way to the background, so red and green go from 0 to 76 (0x4C) and blue
        // from 255 to 179 (0xB3).
        option.colorMode = RenderColorOption.COLORMODE_TWOCOLOR;
        option.foreColor = 0x0000FF;
        option.backColor = 0xFFFF00;
        context.setOption(0, option);
        // Red has luminance 76 of 255: mostly the fore colour.
        assertEquals(0xFF4C4CB3, colours(render(page, context))[0]);
    }

    /**
     * Renders with the caller's context, so its matrix and options apply.
     */
    private static Bitmap render(PDFPage page, RenderContext context) throws Exception {
        Bitmap bitmap = gray();
        finish(page.startRender(context, Renderer.create(bitmap), PDFPage.RENDERFLAG_NORMAL));
        return bitmap;
    }

    @Test
    public void contextFlagsChooseTheAnnotations() throws Exception {
        PDFPage page = open(sample(tmp.newFile(), 0));
        // With annotations on, all four colours show; the no-widget flag drops both field widgets,
        // and the no-signature flag drops only the signature widget.
        assertColours(render(page, RenderContext.FLAG_ANNOT), RED, BLUE, GREEN, YELLOW);
        assertColours(render(page, RenderContext.FLAG_ANNOT | RenderContext.FLAG_NOWIDGET), RED, BLUE, GRAY, GRAY);
        assertColours(render(page, RenderContext.FLAG_ANNOT | RenderContext.FLAG_NOSIGNATURE), RED, BLUE, GREEN, GRAY);
    }

    @Test
    public void annotationRendersDrawOnlyTheirAnnotations() throws Exception {
        PDFPage page = open(sample(tmp.newFile(), 0));
        // Loads the annotations that the renders below and getAnnot work on.
        page.loadAnnots();
        Bitmap bitmap = gray();
        // A page-annotation render leaves out the page content; with the no-signature flag the
        // square and the text widget draw, but the signature does not.
        finish(page.startRenderPageAnnots(context(page, RenderContext.FLAG_NOSIGNATURE), Renderer.create(bitmap)));
        assertColours(bitmap, GRAY, BLUE, GREEN, GRAY);

        bitmap = gray();
        // Form controls only: both widgets draw and the square does not.
        finish(page.startRenderPageFormControls(context(page, 0), Renderer.create(bitmap)));
        assertColours(bitmap, GRAY, GRAY, GREEN, YELLOW);

        bitmap = gray();
        // Signatures only: only the yellow widget draws.
        finish(page.startRenderPageSignatures(context(page, 0), Renderer.create(bitmap)));
        assertColours(bitmap, GRAY, GRAY, GRAY, YELLOW);

        bitmap = gray();
        // Only the listed annotations draw: index 0 is the square, the first annotation sample()
        // adds.
        finish(page.startRenderAnnots(context(page, 0), Renderer.create(bitmap), new Annot[] {page.getAnnot(null, 0)}));
        assertColours(bitmap, GRAY, BLUE, GRAY, GRAY);

        bitmap = gray();
        // Control 0 of the text field on this page.
        PDFFormControl text = page.getDocument().loadForm().getField("text", 0).getControl(page, 0);
        finish(page.startRenderFormControls(context(page, 0), Renderer.create(bitmap), new PDFFormControl[] {text}));
        assertColours(bitmap, GRAY, GRAY, GREEN, GRAY);
    }

    @Test
    public void drawBitmapCopiesThePartInsideTheClip() throws Exception {
        Bitmap target = gray();
        Bitmap source = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(BLUE);
        Renderer renderer = Renderer.create(target);
        // The clip keeps x below 120.
        renderer.setClipRect(new Rect(0, 0, 120, 200));
        // The source part reaches past the source's right edge: only its 30 x 20 pixels are drawn.
        renderer.drawBitmap(new Point(100, 10), source, new Rect(20, 0, 70, 20));
        // The 30 x 20 part covers 100..129 by 10..29 and the clip cuts it at x 120, so (119, 29)
        // is the last pixel drawn.
        assertEquals(BLUE, target.getPixel(100, 10));
        assertEquals(BLUE, target.getPixel(119, 29));
        // Column 120 is clipped, row 30 lies past the 20 rows, and column 99 is left of the
        // destination point.
        assertEquals(GRAY, target.getPixel(120, 10));
        assertEquals(GRAY, target.getPixel(100, 30));
        assertEquals(GRAY, target.getPixel(99, 10));
    }
}
