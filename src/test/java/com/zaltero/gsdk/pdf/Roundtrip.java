package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;

import org.junit.rules.TemporaryFolder;

/** Saving and reopening a document, and the error code of a call, for the tests of this package. */
final class Roundtrip {
    private Roundtrip() {
    }

    /** Saves doc to a new file of tmp, closes it and opens the saved file. */
    static PDFDocument reopen(PDFDocument doc, TemporaryFolder tmp) throws Exception {
        File out = tmp.newFile();
        doc.startSaveToFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_NOORIGINAL);
        doc.close();
        return PDFDocument.open(FileHandler.create(out.getPath(), FileHandler.FILEMODE_READONLY), null);
    }

    /** The error code that r throws. */
    static int code(DocumentTest.ThrowingRunnable r) {
        try {
            r.run();
        } catch (PDFException e) {
            return e.getLastError();
        }
        throw new AssertionError("no exception");
    }
}
