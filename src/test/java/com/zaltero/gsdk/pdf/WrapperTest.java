/*
 * Checks that a document saved as a wrapper keeps its wrapper metadata and carries the real
 * document as an attachment whose bytes sit in the saved file at the reported wrapper offset. One
 * two-page document is saved twice: once through saveAsWrapperFile with metadata, print permission
 * and an owner password, and once through saveAsWrapper with null metadata. The first file is
 * reopened and its payload is cut out of the raw bytes by offset and attachment size, compared
 * with the extracted attachment, and opened on its own to check passwords and permissions.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wrapperDataAndProtectedDocumentComeBackFromTheFile() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        doc.createPage(1);
        // A freshly created document is no wrapper: its null data and offset 0 are the baseline
        // the reopened files differ from.
        assertFalse(doc.isWrapper());
        assertNull(doc.getWrapperData());
        assertEquals(0, doc.getWrapperOffset());
        PDFDocument.PDFWrapperData data = new PDFDocument.PDFWrapperData();
        data.version = 2;
        data.type = "Lesezeichen";
        data.appID = "com.example.viewer";
        data.uri = "https://example.org/get";
        data.description = "\u00d6ffnen mit dem Viewer";
        File out = tmp.newFile();
        // Saving with PERMISSION_PRINT and the owner password "owner" is what later makes the
        // payload open at user level with print-only permissions.
        doc.saveAsWrapperFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE), data,
                PDFDocument.PERMISSION_PRINT, "owner");
        File second = tmp.newFile();
        doc.saveAsWrapper(FileHandler.create(second.getPath(), FileHandler.FILEMODE_TRUNCATE), null, 0,
                "other".getBytes());

        PDFDocument wrapper = Saved.open(out);
        assertTrue(wrapper.isWrapper());
        PDFDocument.PDFWrapperData back = wrapper.getWrapperData();
        assertEquals(2, back.version);
        assertEquals("Lesezeichen", back.type);
        assertEquals("com.example.viewer", back.appID);
        assertEquals("https://example.org/get", back.uri);
        assertEquals("\u00d6ffnen mit dem Viewer", back.description);
        // The offset is a byte position in the saved file; the int casts below hold only while the
        // file stays under 2 GB.
        long offset = wrapper.getWrapperOffset();
        PDFAttachment inner = wrapper.loadAttachments().getAttachment(0);
        byte[] bytes = Files.readAllBytes(out.toPath());
        // Slicing bytes [offset, offset + size) of the raw file must equal the attachment's own
        // extracted bytes, which ties getWrapperOffset to where the embedded document really
        // starts.
        byte[] payload = Arrays.copyOfRange(bytes, (int) offset, (int) (offset + inner.getSize()));
        File extracted = tmp.newFile();
        inner.writeToFile(FileHandler.create(extracted.getPath(), FileHandler.FILEMODE_TRUNCATE));
        assertArrayEquals(Files.readAllBytes(extracted.toPath()), payload);

        FileHandler wrapped = FileHandler.create(payload, FileHandler.FILEMODE_READONLY);
        // "other" is not a password of this payload, so opening with it fails with
        // ERRCODE_PASSWORD instead of giving user access.
        assertEquals(PDFException.ERRCODE_PASSWORD,
                Saved.code(() -> PDFDocument.open(wrapped, "other".getBytes())));
        PDFDocument user = PDFDocument.open(wrapped, null);
        assertEquals(2, user.countPages());
        assertFalse(user.isWrapper());
        assertEquals(PDFDocument.PASSWORDTYPE_USERPASSWORD, user.getPasswordType());
        assertEquals(PDFDocument.PERMISSION_PRINT, user.getUserPermissions());
        // The same bytes opened with "owner" reach owner level.
        assertEquals(PDFDocument.PASSWORDTYPE_OWNERPASSWORD,
                PDFDocument.open(wrapped, "owner".getBytes()).getPasswordType());

        // Saved with null wrapper data, the second file still reports itself as a wrapper with a
        // positive offset, but its metadata comes back empty (type null).
        PDFDocument plain = Saved.open(second);
        assertTrue(plain.isWrapper());
        assertNull(plain.getWrapperData().type);
        assertTrue(plain.getWrapperOffset() > 0);
    }
}
