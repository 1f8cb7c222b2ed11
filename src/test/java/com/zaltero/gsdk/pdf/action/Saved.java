package com.zaltero.gsdk.pdf.action;

import static org.junit.Assert.assertEquals;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;

/** What the action, JavaScript and bookmark tests share: saving and reopening, error codes. */
public final class Saved {
    private Saved() {
    }

    /** Saves doc into f, closes it and opens f again. */
    public static PDFDocument reopen(PDFDocument doc, File f) throws PDFException {
        Progress p = doc.startSaveToFile(FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE),
            PDFDocument.SAVEFLAG_NOORIGINAL);
        assertEquals(Progress.FINISHED, p.continueProgress(0));
        doc.close();
        return open(f);
    }

    public static PDFDocument open(File f) throws PDFException {
        return PDFDocument.open(FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY), null);
    }

    /** The error code that call throws. */
    public static int code(Call call) {
        try {
            call.run();
        } catch (PDFException e) {
            return e.getLastError();
        }
        throw new AssertionError("no exception");
    }

    public interface Call {
        void run() throws PDFException;
    }
}
