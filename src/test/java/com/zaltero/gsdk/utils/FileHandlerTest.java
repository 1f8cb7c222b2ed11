/*
 * Tests FileHandler on real files in a temporary folder and on an in-memory byte array, run under
 * Robolectric. The tests check reads by offset and length, that release clears the handle, and how
 * each open mode treats a missing file or an existing one.
 */
package com.zaltero.gsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltero.gsdk.PDFException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsFilesAndMemory() throws Exception {
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), "hello world".getBytes("US-ASCII"));
        FileHandler file = FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY);
        assertEquals(11, file.getSize());
        // In the 11-byte "hello world", offset 6 is the 'w', so reading 5 bytes from there gives
        // "world".
        assertArrayEquals("world".getBytes("US-ASCII"), file.read(6, 5));
        file.release();
        // After release, getHandle must report 0.
        assertEquals(0, file.getHandle());

        FileHandler memory = FileHandler.create("abc".getBytes("US-ASCII"), FileHandler.FILEMODE_READONLY);
        assertEquals(3, memory.getSize());
        // This asks for 10 bytes from offset 1 of a 3-byte buffer. The read is expected to stop at
        // the end and return the 2 bytes that remain, not fail.
        assertArrayEquals("bc".getBytes("US-ASCII"), memory.read(1, 10));
        memory.release();
    }

    @Test
    public void modesDecideExistenceAndContent() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.pdf");
        try {
            FileHandler.create(missing.getPath(), FileHandler.FILEMODE_READONLY);
            fail("read-only needs an existing file");
        } catch (PDFException e) {
            // A missing file in read-only mode fails with ERRCODE_FILE.
            assertEquals(PDFException.ERRCODE_FILE, e.getLastError());
        }
        // Write mode creates the missing file.
        FileHandler.create(missing.getPath(), FileHandler.FILEMODE_WRITE).release();
        assertEquals(true, missing.isFile());

        Files.write(missing.toPath(), new byte[] {1, 2, 3});
        // Write mode keeps the existing 3 bytes, while truncate mode drops them to 0.
        FileHandler kept = FileHandler.create(missing.getPath(), FileHandler.FILEMODE_WRITE);
        assertEquals(3, kept.getSize());
        FileHandler emptied = FileHandler.create(missing.getPath(), FileHandler.FILEMODE_TRUNCATE);
        assertEquals(0, emptied.getSize());
    }
}
