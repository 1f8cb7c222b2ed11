/*
 * Part of the stand-in for the absent native engine (see README). Annotations: an
 * archive is a buffer of bytes in memory; PDFPage.serializeAnnot writes an annotation into it
 * and deserializeAnnot reads it back (see ShadowPDFPage).
 */
package engine;

import com.zaltero.gsdk.archive.Archive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Archive.class)
public class ShadowArchive {

    /** The record behind an Archive handle. */
    static final class Data {
        byte[] bytes = new byte[0];

        static Data of(long handle) {
            return Handles.get(handle, Data.class);
        }
    }

    @Implementation
    protected static int Na_create(Long result) {
        Out.set(result, Handles.put(new Data()));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (Data.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected byte[] Na_getData(long handle, Integer result) {
        Data data = Data.of(handle);
        Out.set(result, data == null ? Status.BAD_HANDLE : 0);
        return data == null ? null : data.bytes.clone();
    }

    @Implementation
    protected int Na_loadData(long handle, byte[] data) {
        Data archive = Data.of(handle);
        if (archive == null) {
            return Status.BAD_HANDLE;
        }
        archive.bytes = data.clone();
        return 0;
    }
}
