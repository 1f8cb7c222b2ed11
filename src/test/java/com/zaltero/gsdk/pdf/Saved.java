package com.zaltero.gsdk.pdf;

import static org.junit.Assert.assertEquals;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;

import org.junit.rules.TemporaryFolder;

/** What the tests of every package share: saving, opening and reopening documents, error codes. */
public final class Saved {
    private Saved() {
    }

    public interface Call {
        void run() throws Exception;
    }

    /** The error code that call throws. */
    public static int code(Call call) throws Exception {
        try {
            call.run();
        } catch (PDFException e) {
            return e.getLastError();
        }
        throw new AssertionError("no exception");
    }

    public static PDFDocument open(File f) throws PDFException {
        return PDFDocument.open(FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY), null);
    }

    /** Saves doc through the API into f; f. The document stays open. */
    public static File save(PDFDocument doc, File f) throws PDFException {
        Progress p = doc.startSaveToFile(FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_NOORIGINAL);
        assertEquals(Progress.FINISHED, p.continueProgress(0));
        p.release();
        return f;
    }

    /** Saves doc into a new file of tmp; the file. The document stays open. */
    public static File save(PDFDocument doc, TemporaryFolder tmp) throws Exception {
        return save(doc, tmp.newFile());
    }

    /** Saves doc into a new file of tmp and closes it; the file. */
    public static File saveAndClose(PDFDocument doc, TemporaryFolder tmp) throws Exception {
        File f = save(doc, tmp);
        doc.close();
        return f;
    }

    /** Saves doc into f, closes it and opens f again. */
    public static PDFDocument reopen(PDFDocument doc, File f) throws PDFException {
        save(doc, f);
        doc.close();
        return open(f);
    }

    /** Saves doc into a new file of tmp, closes it and opens the saved file. */
    public static PDFDocument reopen(PDFDocument doc, TemporaryFolder tmp) throws Exception {
        return open(saveAndClose(doc, tmp));
    }
}
