/*
 * Checks PageObjects on one page built by PDFBox: listing objects by type, inserting, removing and
 * changing path and image objects, and refusing objects that do not fit. setUp opens a fresh copy
 * of the fixture for every test. saveAndRender regenerates the content, saves, renders the saved
 * file with PDFBox and points objects at the reopened copy, so checks after it read back what was
 * written. Colours are compared as 24-bit RGB values from ContentFixture.rgb, and errors by the
 * code Saved.code gives.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.pageobjects.ImageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObject;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.rendering.RenderDestination;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageObjectsTest {
    /**
     * Colours are written as 24-bit RGB without alpha, the form ContentFixture.rgb results are
     * compared in.
     */
    private static final int BLUE = 0x0000FF;
    private static final int WHITE = 0xFFFFFF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PDFDocument doc;
    private PDFPage page;
    /**
     * Replaced in saveAndRender by the objects of the saved and reopened page.
     */
    private PageObjects objects;

    /** A blue square (10..60), a line of text, and a green image (120..180, 20..80). */
    @Before
    public void setUp() throws Exception {
        doc = Saved.open(ContentFixture.make(tmp, (pd, pdPage, cs) -> {
            cs.setNonStrokingColor(0f, 0f, 1f);
            cs.addRect(10, 10, 50, 50);
            cs.fill();
            cs.beginText();
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            cs.newLineAtOffset(100, 150);
            cs.showText("Hi");
            cs.endText();
            BufferedImage green = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            // 0xFF00 is pure green; the 2 x 2 image is stretched to 60 x 60 at (120, 20).
            green.setRGB(0, 0, 2, 2, new int[] {0xFF00, 0xFF00, 0xFF00, 0xFF00}, 0, 2);
            cs.drawImage(LosslessFactory.createFromImage(pd, green), 120, 20, 60, 60);
        }));
        page = doc.getPage(0);
        objects = page.getPageObjects();
    }

    private BufferedImage saveAndRender() throws Exception {
        // Contents are regenerated first so the object edits reach the saved file.
        objects.generateContents();
        File saved = Saved.save(doc, tmp);
        objects = Saved.open(saved).getPage(0).getPageObjects();
        return ContentFixture.render(saved, RenderDestination.VIEW);
    }

    @Test
    public void listsTheObjectsOfThePage() throws Exception {
        // There are three objects: the square, the text and the image. Only one is a path, so path
        // index 1 is null.
        assertEquals(3, objects.countObjects(PageObject.TYPE_ALL));
        assertEquals(1, objects.countObjects(PageObject.TYPE_PATH));
        assertNull(objects.getObject(PageObject.TYPE_PATH, 1));
        // Lookup over all types answers index 0 but gives the unsupported code for index 1.
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(() -> objects.getObject(PageObject.TYPE_ALL, 1)));
        RectF square = objects.getObject(PageObject.TYPE_ALL, 0).getRect();
        // Rectangles are left, top, right, bottom with y up, so the 50-wide square at (10, 10) has
        // a top of 60.
        assertEquals(new RectF(10, 60, 60, 10), square);
        RectF image = objects.getObject(PageObject.TYPE_IMAGE, 0).getRect();
        assertEquals(new RectF(120, 80, 180, 20), image);
    }

    @Test
    public void insertedRedRectangleRendersUnderTheObjectItWasPutBefore() throws Exception {
        PDFPath rect = PDFPath.create();
        rect.appendRect(new RectF(40, 100, 100, 40));
        PathObject red = PathObject.create(page);
        red.setPathData(rect);
        red.setFillMode(PathObject.FILLMODE_WINDING);
        red.setFillColor(0xFF0000);
        red.setStrokeState(true);
        red.setStrokeColor(0x000000);
        // Path index 0 is before the blue square, so the red rectangle is painted first and the
        // square covers their overlap.
        objects.insertObject(PageObject.TYPE_PATH, 0, red);
        // An object already inserted cannot be inserted again.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> objects.insertObject(PageObject.TYPE_PATH, 0, red)));

        BufferedImage image = saveAndRender();
        assertEquals(2, objects.countObjects(PageObject.TYPE_PATH));
        assertEquals(new RectF(40, 100, 100, 40), objects.getObject(PageObject.TYPE_PATH, 0).getRect());
        // (80, 80) lies only in the red rectangle. (50, 50) lies in the 40..60 overlap and shows
        // the square's blue on top. (70, 99) sits by the top edge at 100 and shows the black
        // stroke.
        assertEquals(0xFF0000, ContentFixture.rgb(image, 80, 80));
        assertEquals(BLUE, ContentFixture.rgb(image, 50, 50));
        assertEquals(0, ContentFixture.rgb(image, 70, 99));
    }

    @Test
    public void removedImageIsGone() throws Exception {
        PageObject image = objects.getObject(PageObject.TYPE_IMAGE, 0);
        objects.removeObject(image);
        // Once removed, the image is not found on a second removal.
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> objects.removeObject(image)));

        BufferedImage rendered = saveAndRender();
        assertEquals(0, objects.countObjects(PageObject.TYPE_IMAGE));
        assertEquals(2, objects.countObjects(PageObject.TYPE_ALL));
        // Where the green image was, (150, 50) is now white, while the square is untouched.
        assertEquals(WHITE, ContentFixture.rgb(rendered, 150, 50));
        assertEquals(BLUE, ContentFixture.rgb(rendered, 30, 30));
    }

    @Test
    public void changedPathIsMovedAndRecoloured() throws Exception {
        PageObject square = objects.getObject(PageObject.TYPE_PATH, 0);
        Matrix move = new Matrix();
        move.setTranslate(100, 100);
        // Translating by (100, 100) moves the square from 10..60 to 110..160 on both axes.
        square.setMatrix(move);
        square.setFillColor(0x00FF00);
        // Release drops this handle only: changes made before it are still saved, and further
        // calls get the invalid-handle code.
        square.release();
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, code(() -> square.setFillColor(0)));

        BufferedImage image = saveAndRender();
        assertEquals(new RectF(110, 160, 160, 110), objects.getObject(PageObject.TYPE_PATH, 0).getRect());
        assertEquals(0x00FF00, ContentFixture.rgb(image, 130, 120));
        assertEquals(WHITE, ContentFixture.rgb(image, 30, 30));
    }

    @Test
    public void newImageObjectsDrawTheirBitmapsMaskedWhereTheMatrixPutsThem() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The mask is black where the image shows and transparent in columns 0 and 1, which hides
        // the left half of the red image.
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        for (int y = 0; y < 4; y++) {
            mask.setPixel(0, y, Color.TRANSPARENT);
            mask.setPixel(1, y, Color.TRANSPARENT);
        }
        ImageObject masked = ImageObject.create(page);
        masked.setBitmap(red, mask);
        Matrix place = new Matrix();
        // Scaling by 40 and then shifting by (10, 100) maps the image's unit square onto x 10..50,
        // y 100..140. Its masked left half is x 10..30.
        place.setScale(40, 40);
        place.postTranslate(10, 100);
        masked.setMatrix(place);
        // Index 5 is past the single existing image and appends. The object ends up as image 2
        // once fromImage is put in front.
        objects.insertObject(PageObject.TYPE_IMAGE, 5, masked);

        Bitmap blue = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ImageObject fromImage = ImageObject.create(page);
        fromImage.setImage(Image.load(blue));
        // place is reused, yet later shifts do not move objects set earlier, as the masked image's
        // bounds below show. This image lands at x 110..150, y 100..140.
        place.postTranslate(100, 0);
        fromImage.setMatrix(place);
        objects.insertObject(PageObject.TYPE_ALL, 0, fromImage);

        ImageObject fromFile = ImageObject.create(page);
        fromFile.setImage(ContentFixture.bmp(tmp, 2, 0xFF00FF, 72));
        // Another 50 up gives x 110..150, y 150..190, and index -1 appends after the other images.
        place.postTranslate(0, 50);
        fromFile.setMatrix(place);
        objects.insertObject(PageObject.TYPE_IMAGE, -1, fromFile);

        BufferedImage image = saveAndRender();
        // The images in order are fromImage (first overall), the original green one, masked and
        // fromFile.
        assertEquals(4, objects.countObjects(PageObject.TYPE_IMAGE));
        assertEquals(0xFF00FF, ContentFixture.rgb(image, 130, 170));
        assertEquals(new RectF(10, 140, 50, 100), objects.getObject(PageObject.TYPE_IMAGE, 2).getRect());
        // (40, 120) is in the shown right half of the masked image, and (15, 120) is in the hidden
        // left half.
        assertEquals(0xFF0000, ContentFixture.rgb(image, 40, 120));
        assertEquals(WHITE, ContentFixture.rgb(image, 15, 120));
        assertEquals(BLUE, ContentFixture.rgb(image, 130, 120));
        assertTrue(objects.getObject(PageObject.TYPE_ALL, 0) instanceof ImageObject);
    }

    @Test
    public void objectsBelongToTheirPage() throws Exception {
        PDFPage other = doc.createPage(1);
        PathObject stranger = PathObject.create(other);
        // A path made for another page is refused here even though its type matches.
        assertEquals(PDFException.ERRCODE_PARAM,
                code(() -> objects.insertObject(PageObject.TYPE_PATH, 0, stranger)));
        // A path inserted under the image type is refused. Since it was never inserted, removing
        // it is not found.
        PathObject path = PathObject.create(page);
        assertEquals(PDFException.ERRCODE_PARAM,
                code(() -> objects.insertObject(PageObject.TYPE_IMAGE, 0, path)));
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> objects.removeObject(path)));
        // A mask whose size differs from its bitmap, 3 x 3 against 2 x 2, is refused.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> ImageObject.create(page).setBitmap(
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888))));
    }
}
