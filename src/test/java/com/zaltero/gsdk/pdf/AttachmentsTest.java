/*
 * Checks attachments across a save and reopen. An embedded file keeps its bytes, name,
 * description, size, MD5 checksum and dates. Inserting at an index keeps the order asked for, and
 * removal shifts later entries down. A name set as a URL stays as given and carries no embedded
 * data. The attach helper writes bytes to a temporary file and points a new attachment at it.
 */
package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PDFAttachment attach(PDFDocument doc, String name, byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        PDFAttachment a = PDFAttachment.create(doc);
        // false marks the name as a plain file name; the URL test passes true.
        a.setFileName(name, false);
        a.setFile(FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY));
        return a;
    }

    @Test
    public void embeddedFileComesBackByteForByte() throws Exception {
        byte[] data = new byte[5000];
        // A seeded Random fills the 5000 bytes, so every run checks the same data.
        new Random(8).nextBytes(data);
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        PDFAttachment a = PDFAttachment.create(doc);
        assertFalse(a.isEmbedded());
        // A leap-day creation time with a zone of +9 hours; after reopen, day 29, second 58 and
        // zone hour 9 are each checked.
        DateTime created = new DateTime((short) 2020, (short) 2, (short) 29, (short) 23, (short) 59, (short) 58,
                (short) 0);
        created.setTimeZoneHour((short) 9);
        a.setCreationDateTime(created);
        a.setDescription("Messwerte");
        // The data comes from the byte array directly, unlike attach, which goes through a file on
        // disk.
        a.setFile(FileHandler.create(data, FileHandler.FILEMODE_READONLY));
        // The name holds a non-ASCII letter, so the round trip also checks how its text is
        // encoded.
        a.setFileName("werte \u00e4.bin", false);
        PDFAttachments list = doc.loadAttachments();
        list.insertAttachment(0, a);
        assertEquals(1, list.countAttachment());

        PDFAttachment back = Saved.reopen(doc, tmp).loadAttachments().getAttachment(0);
        assertTrue(back.isEmbedded());
        assertEquals("werte \u00e4.bin", back.getFileName());
        assertEquals("Messwerte", back.getDescription());
        assertEquals(data.length, back.getSize());
        // getCheckSum gives the 16 MD5 bytes as ints from 0 to 255, so each signed Java byte is
        // masked with 0xff before the comparison; a byte of -1 becomes 255.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        int[] sum = back.getCheckSum();
        assertEquals(16, sum.length);
        for (int i = 0; i < 16; i++) {
            assertEquals(md5[i] & 0xff, sum[i]);
        }
        DateTime date = back.getCreationDateTime();
        assertEquals(29, date.getDay());
        assertEquals(58, date.getSecond());
        assertEquals(9, date.getTimeZoneHour());
        // No modified time was set, and it must read back with the year 1970.
        assertEquals(1970, back.getModifiedDateTime().getYear());
        File out = tmp.newFile();
        back.writeToFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void insertKeepsPlacesAndRemoveTakesOut() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        PDFAttachments list = doc.loadAttachments();
        list.insertAttachment(0, attach(doc, "b.txt", "B".getBytes()));
        // Inserting at 0 again pushes b.txt to index 1, which gives a.txt, b.txt.
        list.insertAttachment(0, attach(doc, "a.txt", "A".getBytes()));
        PDFAttachment twin = attach(doc, "a.txt", "C".getBytes());
        // Index 2 equals the count, so twin goes at the end; a second attachment named a.txt is
        // accepted.
        list.insertAttachment(2, twin);
        // Index 5 is past the count of 3, so the insert fails with ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, Saved.code(() -> list.insertAttachment(5, twin)));

        PDFAttachments again = Saved.reopen(doc, tmp).loadAttachments();
        assertEquals(3, again.countAttachment());
        assertEquals("a.txt", again.getAttachment(0).getFileName());
        assertEquals("b.txt", again.getAttachment(1).getFileName());
        // The third entry is the twin, told apart by its size: it holds the single byte C.
        assertEquals(1, again.getAttachment(2).getSize());
        // An index past the end gives null rather than an exception.
        assertNull(again.getAttachment(3));
        PDFAttachment first = again.getAttachment(0);
        assertTrue(again.removeAttachment(first));
        // Removing the same attachment a second time finds nothing and returns false.
        assertFalse(again.removeAttachment(first));
        assertEquals(2, again.countAttachment());
        assertEquals("b.txt", again.getAttachment(0).getFileName());
    }

    @Test
    public void urlNamesAndFilesNotEmbedded() throws Exception {
        PDFDocument doc = PDFDocument.create();
        PDFAttachment link = PDFAttachment.create(doc);
        link.setFileName("https://example.org/a%20b.pdf", true);
        assertEquals("https://example.org/a%20b.pdf", link.getFileName());
        // A URL attachment embeds no data, so its size is 0, its checksum is empty, and
        // writeToFile fails with ERRCODE_NOTFOUND.
        assertEquals(0, link.getSize());
        assertEquals(0, link.getCheckSum().length);
        File out = tmp.newFile();
        FileHandler target = FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE);
        assertEquals(PDFException.ERRCODE_NOTFOUND, Saved.code(() -> link.writeToFile(target)));
        link.release();
        // Once released, the attachment refuses even a getter, with ERRCODE_INVALIDHANDLE.
        assertEquals(PDFException.ERRCODE_INVALIDHANDLE, Saved.code(link::getFileName));
    }
}
