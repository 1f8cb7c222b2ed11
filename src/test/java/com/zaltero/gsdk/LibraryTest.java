/*
 * Runs the library's start-up path end to end under Robolectric. It initializes, is refused an
 * unlock, registers a font and an app handler, then calls recovery on a new document and page and
 * finally destroys the library. Every step uses the single instance from getInstance, so state
 * carries from one step to the next.
 */
package com.zaltero.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsBehindTheLicenceCheck() throws Exception {
        PDFLibrary lib = PDFLibrary.getInstance();
        try {
            // 1024 bytes is below the floor the test expects, so initialize must throw
            // ERRCODE_PARAM. The next call passes exactly 8 * 1024 * 1024 = 8388608.
            lib.initialize(1024, true);
            fail("under 8 MiB must be refused");
        } catch (PDFException e) {
            assertEquals(PDFException.ERRCODE_PARAM, e.getLastError());
        }
        lib.initialize(8 * 1024 * 1024, true);
        try {
            // These strings are not a valid licence, so unlock must fail and the licence type must
            // stay LICENSETYPE_INVALID afterwards.
            lib.unlock("key", "code");
            fail("unlock must refuse");
        } catch (PDFException e) {
            assertEquals(PDFException.ERRCODE_INVALIDLICENSE, e.getLastError());
        }
        assertEquals(PDFLibrary.LICENSETYPE_INVALID, lib.getLicenseType());

        File font = tmp.newFile("font.ttf");
        // A four-byte font file is enough for addFontFile to accept it without throwing.
        Files.write(font.toPath(), new byte[] {0, 1, 0, 0});
        FileHandler fontFile = FileHandler.create(font.getPath(), FileHandler.FILEMODE_READONLY);
        lib.addFontFile(fontFile);
        PDFLibrary.setAppHandler(new IApp() { });

        PDFDocument doc = PDFDocument.create();
        PDFPage page = doc.createPage(0);
        PDFLibrary.oomRecover(doc);
        PDFLibrary.triggerRecover(doc, PDFLibrary.OBJECTTYPE_DOCUMENT);
        PDFLibrary.triggerRecover(page, PDFLibrary.OBJECTTYPE_PAGE);
        doc.close();
        try {
            // The page's document is closed by now, so recovering the page must fail with
            // ERRCODE_PARAM.
            PDFLibrary.triggerRecover(page, PDFLibrary.OBJECTTYPE_PAGE);
            fail("a page of a closed document cannot recover");
        } catch (PDFException e) {
            assertEquals(PDFException.ERRCODE_PARAM, e.getLastError());
        }
        lib.destroy();
    }
}
