/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * FileHandler handle, a file on disk or a buffer in memory.
 */
package engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileData {
    public static final int WRITE = 0;
    public static final int READONLY = 1;
    public static final int TRUNCATE = 2;

    /** The file's path, or null for a memory buffer. */
    public final String path;
    public final int mode;
    private byte[] memory;

    public FileData(String path, int mode) {
        this.path = path;
        this.mode = mode;
    }

    public FileData(byte[] memory, int mode) {
        this.path = null;
        this.mode = mode;
        this.memory = memory;
    }

    public static FileData of(long handle) {
        return Handles.get(handle, FileData.class);
    }

    public byte[] readAll() throws IOException {
        return path == null ? memory : Files.readAllBytes(new File(path).toPath());
    }

    /** Replaces the whole content. */
    public void writeAll(byte[] data) throws IOException {
        if (mode == READONLY) {
            throw new IOException("read-only");
        }
        if (path == null) {
            memory = data;
        } else {
            Files.write(new File(path).toPath(), data);
        }
    }
}
