/*
 * Tests image coding in both directions. Bitmaps written with ImageFile in each writable format
 * are loaded back with Image and compared pixel by pixel. A two-frame GIF written with
 * javax.imageio checks how frames are placed and the default resolution. JPEG 2000 bytes, plain
 * text and a zero resolution check the error codes. The helpers build half-and-half bitmaps and
 * compare channels with a tolerance that only JPEG needs.
 */
package com.zaltero.gsdk.image;

import static com.zaltero.gsdk.pdf.Saved.code;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opaque ARGB colours whose red, green and blue channels all differ, so a swap of channels
     * would change the compared values.
     */
    private static final int RED = 0xFFE02010;
    private static final int BLUE = 0xFF1030C0;

    /** 32 x 16: left half a, right half b (whole JPEG blocks, so JPEG keeps the colours). */
    private static Bitmap halves(int a, int b) {
        Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                // Columns 0 to 15 get colour a and columns 16 to 31 get colour b.
                bitmap.setPixel(x, y, x < 16 ? a : b);
            }
        }
        return bitmap;
    }

    private static void assertPixels(Bitmap expected, Bitmap actual, int tolerance) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                int e = expected.getPixel(x, y);
                int a = actual.getPixel(x, y);
                // Checks each 8-bit channel in turn: shift 0 is blue, 8 green, 16 red and 24
                // alpha. For 0xFFE02010 at shift 16 the value is 0xE0 = 224, and the actual value
                // must lie within tolerance of it.
                for (int shift = 0; shift < 32; shift += 8) {
                    assertEquals("pixel " + x + "," + y, e >>> shift & 0xFF, a >>> shift & 0xFF, tolerance);
                }
            }
        }
    }

    private static FileHandler read(File f) throws PDFException {
        return FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY);
    }

    @Test
    public void writtenFilesLoadBackWithTheirPixels() throws Exception {
        Bitmap first = halves(RED, BLUE);
        Bitmap second = halves(BLUE, 0xFF20A040);
        // TIFF is the only type written with two frames; the others get one.
        for (int type : new int[] {Image.TYPE_BMP, Image.TYPE_JPG, Image.TYPE_PNG, Image.TYPE_TIF}) {
            File f = tmp.newFile();
            int frames = type == Image.TYPE_TIF ? 2 : 1;
            FileHandler target = FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE);
            ImageFile file = ImageFile.create(target, type, frames);
            file.addFrame(first);
            if (frames == 2) {
                file.addFrame(second);
            }
            // Once the declared number of frames is written, one more addFrame must fail with
            // ERRCODE_PARAM.
            assertEquals(PDFException.ERRCODE_PARAM, code(() -> file.addFrame(first)));
            // The horizontal and vertical values differ, 150 and 300, so a swap on the way back
            // would fail the assertArrayEquals below.
            file.setDPI(new int[] {150, 300});
            // The file is read back only after release.
            file.release();

            // Loads from the file's bytes in memory rather than from its path, which uses the
            // byte-array form of FileHandler.create.
            Image image = Image.load(FileHandler.create(Files.readAllBytes(f.toPath()), FileHandler.FILEMODE_READONLY));
            assertEquals(type, image.getType());
            assertEquals(32, image.getSize().getWidth());
            assertEquals(16, image.getSize().getHeight());
            assertArrayEquals(new int[] {150, 300}, image.getDPI());
            assertEquals(frames, image.countFrames());
            // JPEG is lossy, so each channel may differ by up to 3; the lossless formats must
            // match exactly.
            int tolerance = type == Image.TYPE_JPG ? 3 : 0;
            assertPixels(first, image.getCurrentFrameBitmap(), tolerance);
            if (frames == 2) {
                // Frame 0 is current after load, which is why the first bitmap was compared
                // without a loadFrame; loadFrame(1) must succeed before the second is compared.
                assertTrue(image.loadFrame(1));
                assertPixels(second, image.getCurrentFrameBitmap(), tolerance);
            }
            image.release();
        }
    }

    @Test
    public void gifFramesAreComposedOnTheScreen() throws Exception {
        // A 4 x 4 red frame, then a 2 x 2 blue patch at (2, 2), written by javax.imageio.
        BufferedImage back = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // A scan size of 0 reuses the same four values for every row, so one row of red fills all
        // 4 x 4 pixels.
        back.setRGB(0, 0, 4, 4, new int[] {0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000}, 0, 0);
        BufferedImage patch = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // In the same way, two blue values fill both rows of the 2 x 2 patch.
        patch.setRGB(0, 0, 2, 2, new int[] {0xFF, 0xFF}, 0, 0);
        File f = tmp.newFile("a.gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(back, null, null), null);
            IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(patch), null);
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
            IIOMetadataNode place = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
            // The GIF image descriptor places the patch at left 2, top 2, so it covers pixels
            // (2,2) to (3,3) of the 4 x 4 screen.
            place.setAttribute("imageLeftPosition", "2");
            place.setAttribute("imageTopPosition", "2");
            // The edited tree is set back with setFromTree so that the changed position reaches
            // the metadata written with the frame.
            meta.setFromTree(meta.getNativeMetadataFormatName(), root);
            writer.writeToSequence(new IIOImage(patch, null, meta), null);
            writer.endWriteSequence();
        }

        Image image = Image.load(read(f));
        assertEquals(Image.TYPE_GIF, image.getType());
        assertEquals(2, image.countFrames());
        // The GIF is written with no resolution, and 72 by 72 is what getDPI must report.
        assertArrayEquals(new int[] {72, 72}, image.getDPI());
        // The frames are indexes 0 and 1, so 2 is past the end and loadFrame returns false instead
        // of throwing.
        assertFalse(image.loadFrame(2));
        assertTrue(image.loadFrame(1));
        // The second frame reports the full 4-pixel screen width, not its own 2 pixels, because it
        // is composed over the first.
        assertEquals(4, image.getCurrentFrameSize().getWidth());
        Bitmap bitmap = image.getCurrentFrameBitmap();
        // (1,1) lies outside the patch and keeps the red of frame 0; (3,3) lies inside it and is
        // blue.
        assertEquals(0xFFFF0000, bitmap.getPixel(1, 1));
        assertEquals(0xFF0000FF, bitmap.getPixel(3, 3));
    }

    @Test
    public void refusesWhatItCannotCode() throws Exception {
        File jp2 = tmp.newFile();
        // These bytes must be recognized as a format that loading does not support, giving
        // ERRCODE_UNSUPPORTED, while text that matches no format gives ERRCODE_FORMAT.
        Files.write(jp2.toPath(), new byte[] {0, 0, 0, 12, 'j', 'P', ' ', ' ', 13, 10, (byte) 0x87, 10, 0, 0});
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(() -> Image.load(read(jp2))));
        File text = tmp.newFile();
        Files.write(text.toPath(), "not an image".getBytes("US-ASCII"));
        assertEquals(PDFException.ERRCODE_FORMAT, code(() -> Image.load(read(text))));
        FileHandler out = FileHandler.create(tmp.newFile().getPath(), FileHandler.FILEMODE_TRUNCATE);
        // TYPE_JPX exists as an Image type but is refused for writing.
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(() -> ImageFile.create(out, Image.TYPE_JPX, 1)));
        try {
            // A zero horizontal value must be refused, because each resolution has to be positive.
            ImageFile.create(out, Image.TYPE_PNG, 1).setDPI(new int[] {0, 72});
            fail("a resolution must be positive");
        } catch (PDFException e) {
            assertEquals(PDFException.ERRCODE_PARAM, e.getLastError());
        }
    }
}
