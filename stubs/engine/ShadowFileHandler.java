/*
 * Part of the stand-in for the absent native engine (see README): file handles over a file on
 * disk or a buffer in memory.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileHandler.class)
public class ShadowFileHandler {

    @Implementation
    protected static int Na_createFromFileName(String fileName, int fileMode, Long handle) {
        File file = new File(fileName);
        try {
            if (fileMode == FileData.READONLY) {
                if (!file.isFile()) {
                    return PDFException.ERRCODE_FILE;
                }
            } else {
                // Opening for writing creates the file; truncating also empties it.
                new RandomAccessFile(file, "rw").close();
                if (fileMode == FileData.TRUNCATE) {
                    new RandomAccessFile(file, "rw").setLength(0);
                }
            }
        } catch (IOException e) {
            return PDFException.ERRCODE_FILE;
        }
        Out.set(handle, Handles.put(new FileData(fileName, fileMode)));
        return 0;
    }

    @Implementation
    protected static int Na_createFromMemory(byte[] data, int fileMode, Long handle, Long jniFileHandle) {
        long h = Handles.put(new FileData(data.clone(), fileMode));
        Out.set(handle, h);
        Out.set(jniFileHandle, h);
        return 0;
    }

    @Implementation
    protected static int Na_createFromStream(byte[] data, int fileMode, Long handle, Long jniFileHandle) {
        return Na_createFromMemory(data, fileMode, handle, jniFileHandle);
    }

    @Implementation
    protected int Na_release(long handle, long jniFileHandle) {
        if (FileData.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected static int Na_getSize(long handle, Integer ret) {
        FileData file = FileData.of(handle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(ret, file.readAll().length);
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected static byte[] Na_read(long handle, int offset, int size, Integer ret) {
        FileData file = FileData.of(handle);
        if (file == null) {
            Out.set(ret, Status.BAD_HANDLE);
            return null;
        }
        try {
            byte[] data = file.readAll();
            if (offset >= data.length) {
                Out.set(ret, PDFException.ERRCODE_PARAM);
                return null;
            }
            return Arrays.copyOfRange(data, offset, Math.min(data.length, offset + size));
        } catch (IOException e) {
            Out.set(ret, Status.of(e));
            return null;
        }
    }
}
