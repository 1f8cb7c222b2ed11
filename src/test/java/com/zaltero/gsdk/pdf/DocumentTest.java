/*
 * Checks the life of a PDFDocument against files written with PDFBox in a temporary folder. The
 * calls covered are opening, page lookup, deleting and creating pages, reopening, closing,
 * password handling and saving. Each test builds its input with PDFBox and drives it through the
 * SDK. Results come back as page counts, page objects and flags, and failing calls are compared by
 * the error code that Saved.code gives. Saved files are checked by opening them again and counting
 * their pages.
 */
package com.zaltero.gsdk.pdf;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a PDF with count pages where page i is (100 + i) by 200 points, so a page's width
     * tells its index: page 1 is 101 wide. The file lives in the temporary folder, which the rule
     * clears after each test.
     */
    private File pages(int count) throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < count; i++) {
                pd.addPage(new PDPage(new PDRectangle(100 + i, 200)));
            }
            pd.save(f);
        }
        return f;
    }

    @Test
    public void opensPagesAndCloses() throws Exception {
        File f = pages(3);
        PDFDocument doc = open(f);
        assertEquals(3, doc.countPages());
        PDFPage second = doc.getPage(1);
        // getPage hands back the same PDFPage instance for the same index, not a new one per call.
        assertSame(second, doc.getPage(1));
        assertEquals(101, doc.getPage(1).getSize().getWidth(), 0.01);
        // Index 3 is one past the last of three pages and yields null instead of an error.
        assertNull(doc.getPage(3));

        doc.deletePage(doc.getPage(0));
        assertEquals(2, doc.countPages());
        // After the delete two pages remain, so index 2 appends at the end, and the returned page
        // is the one getPage(2) then gives.
        PDFPage added = doc.createPage(2);
        assertEquals(3, doc.countPages());
        assertSame(added, doc.getPage(2));
        assertTrue(doc.isModified());
        // Closing a page zeroes its handle.
        doc.closePage(second);
        assertEquals(0, second.getHandle());

        // The file on disk still holds the original three pages because nothing was saved.
        // Reopening from those bytes replaces the edited state, so the count is back to 3 and the
        // modified flag is clear.
        byte[] bytes = Files.readAllBytes(f.toPath());
        doc.reopen(FileHandler.create(bytes, FileHandler.FILEMODE_READONLY), null);
        assertEquals(3, doc.countPages());
        assertFalse(doc.isModified());
        doc.close();
        // Once closed, calls on the document fail with the invalid-handle code.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, code(doc::countPages));
    }

    @Test
    public void encryptedFilesNeedTheirPasswordAndStayEncryptedWhenSaved() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            pd.save(f);
        }
        FileHandler file = FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY);
        // A wrong password gives the password code rather than a format error.
        assertEquals(PDFException.ERRCODE_PASSWORD, code(() -> PDFDocument.open(file, "nope".getBytes())));
        PDFDocument doc = PDFDocument.open(file, "user".getBytes(), PDFDocument.LOADFLAG_NOSTREAMCACHES);
        assertEquals(1, doc.countPages());
        doc.createPage(1);
        // Saving keeps the protection. The copy fails without a password, but the owner password
        // opens it and shows the page added here: 1 + 1 = 2.
        FileHandler savedFile = FileHandler.create(save(doc, tmp).getPath(), FileHandler.FILEMODE_READONLY);
        assertEquals(PDFException.ERRCODE_PASSWORD, code(() -> PDFDocument.open(savedFile, null)));
        assertEquals(2, PDFDocument.open(savedFile, "owner".getBytes()).countPages());

        File text = tmp.newFile();
        Files.write(text.toPath(), "just text".getBytes());
        FileHandler notPdf = FileHandler.create(text.getPath(), FileHandler.FILEMODE_READONLY);
        // Plain text that is not a PDF is reported with the format code.
        assertEquals(PDFException.ERRCODE_FORMAT, code(() -> PDFDocument.open(notPdf, null)));
    }

    @Test
    public void savedFileHoldsTheNewPage() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        doc.createPage(0);
        FileHandler target = FileHandler.create(tmp.newFile().getPath(), FileHandler.FILEMODE_WRITE);
        // The flag value 3 is rejected with the parameter code.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> doc.startSaveToFile(target, 3)));
        // Each flag writes its own output file, and both files must read back with the two created
        // pages.
        for (int flag : new int[] {PDFDocument.SAVEFLAG_NOORIGINAL, PDFDocument.SAVEFLAG_OBJECTSTREAM}) {
            File out = tmp.newFile();
            Progress progress = doc.startSaveToFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE), flag);
            // continueProgress(0) runs the whole save in one call. Afterwards the percent reads
            // 100 and the document counts as unmodified.
            assertEquals(Progress.FINISHED, progress.continueProgress(0));
            assertEquals(100, progress.getPercent());
            progress.release();
            assertFalse(doc.isModified());

            PDFDocument again = open(out);
            assertEquals(2, again.countPages());
            // The written file reports a version of at least 14.
            assertTrue(again.getFileVersion() >= 14);
            again.close();
        }
    }
}
