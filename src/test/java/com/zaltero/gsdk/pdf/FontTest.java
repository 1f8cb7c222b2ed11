/*
 * Checks FontManager and Font: the standard fonts' names, styles and metrics, lookup by face name
 * with substitution, and TrueType faces read from a file. Standard fonts are reached by id, other
 * fonts by face name, style, weight and charset. File fonts come through enumFaces and
 * createFromFile. A file face is found by name only after the file is registered with
 * PDFLibrary.addFontFile. Released fonts and bad indexes or characters are compared by the error
 * code Saved.code gives.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A TrueType file that every build has: the one PDFBox ships. */
    private FileHandler trueType() throws Exception {
        File f = tmp.newFile("LiberationSans-Regular.ttf");
        // Copies the TrueType file bundled in PDFBox's resources to a real file, because
        // FileHandler is given a path. REPLACE_EXISTING is needed because newFile has already
        // created an empty file under that name.
        try (InputStream in = getClass().getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY);
    }

    @Test
    public void standardFontsHaveTheirFamilyStyleAndMetrics() throws Exception {
        String[] families = {"Courier", "Helvetica", "Times"};
        // The ids from Courier to Times italic come in groups of four per family, ordered regular,
        // bold, bold italic, italic, so id / 4 picks the family and id % 4 the style. For example,
        // id 6 gives families[1], Helvetica, and 6 % 4 = 2 makes it bold and italic.
        for (int id = FontManager.STDFONT_COURIER; id <= FontManager.STDFONT_TIMES_I; id++) {
            Font font = FontManager.createStandard(id);
            assertEquals(families[id / 4], font.getFaceName());
            assertEquals(id % 4 == 1 || id % 4 == 2, font.isBold());
            assertEquals(id % 4 >= 2, font.isItalic());
        }
        assertEquals("Symbol", FontManager.createStandard(FontManager.STDFONT_SYMBOL).getFaceName());
        assertEquals(278, FontManager.createStandard(FontManager.STDFONT_ZAPFDINGBATS).getCharWidth(' '), 0.01);

        Font helvetica = FontManager.createStandard(FontManager.STDFONT_HELVETICA);
        assertEquals(718, helvetica.getAscent());
        assertEquals(-207, helvetica.getDescent());
        assertEquals(667, helvetica.getCharWidth('A'), 0.01);
        // The box is an android Rect of left, top, right, bottom with y pointing up, so the top of
        // 718 lies above the bottom of 0.
        assertEquals(new Rect(14, 718, 654, 0), helvetica.getCharBBox('A'));
        // A character Helvetica does not cover gives the parameter code rather than a width.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> helvetica.getCharWidth('\u4E00')));
        FontManager.release(helvetica);
        // After release the handle is invalid, and a second release is reported as a bad parameter
        // rather than an invalid handle.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, code(helvetica::getAscent));
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> FontManager.release(helvetica)));
    }

    @Test
    public void createFindsAliasesAndSubstitutesByStyle() throws Exception {
        // The name Arial resolves to Helvetica and keeps the bold style.
        Font arialBold = FontManager.create("Arial", FontManager.FONTSTYLE_BOLD, 400, FontManager.CHARSET_ANSI);
        assertEquals("Helvetica", arialBold.getFaceName());
        assertTrue(arialBold.isBold());
        // A weight of 700 makes the font bold even though the style flags ask only for italic.
        Font times = FontManager.create("Times New Roman", FontManager.FONTSTYLE_ITALIC, 700, FontManager.CHARSET_ANSI);
        assertEquals("Times", times.getFaceName());
        assertTrue(times.isBold() && times.isItalic());
        // An unknown name falls back by style: fixed pitch picks Courier, and weight 400 leaves it
        // regular.
        Font unknown = FontManager.create("No Such Face", FontManager.FONTSTYLE_FIXEDPITCH, 400, 0);
        assertEquals("Courier", unknown.getFaceName());
        assertFalse(unknown.isBold());
    }

    @Test
    public void trueTypeFileGivesItsFacesAndIsFoundByNameOnceAdded() throws Exception {
        FileHandler file = trueType();
        FontManager.FontFace[] faces = FontManager.enumFaces(file);
        assertEquals(1, faces.length);
        assertEquals("Liberation Sans", faces[0].getFontFace());
        assertFalse(faces[0].isBold() || faces[0].isItalic());

        Font font = FontManager.createFromFile(file, 0, FontManager.CHARSET_ANSI);
        assertEquals("Liberation Sans", font.getFaceName());
        // The width is checked to within 1 unit.
        assertEquals(667, font.getCharWidth('A'), 1);
        assertEquals(905, font.getAscent());
        Rect a = font.getCharBBox('A');
        // Only the box's shape is checked: its top well above 600, its bottom on the baseline at
        // 0, and a positive width.
        assertTrue(a.top > 600 && a.bottom == 0 && a.right > a.left);
        // The file holds one face, so face index 1 is out of range.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> FontManager.createFromFile(file, 1, 0)));

        // Before the file is registered, the name is not found and Helvetica substitutes. After
        // addFontFile, even the name written without a space finds Liberation Sans.
        assertEquals("Helvetica", FontManager.create("Liberation Sans", 0, 400, 0).getFaceName());
        PDFLibrary.getInstance().addFontFile(file);
        assertEquals("Liberation Sans", FontManager.create("LiberationSans", 0, 400, 0).getFaceName());

        File text = tmp.newFile();
        Files.write(text.toPath(), "not a font".getBytes());
        FileHandler notFont = FileHandler.create(text.getPath(), FileHandler.FILEMODE_READONLY);
        // Bytes that are not a font give the format code from enumFaces.
        assertEquals(PDFException.ERRCODE_FORMAT, code(() -> FontManager.enumFaces(notFont)));
    }
}
