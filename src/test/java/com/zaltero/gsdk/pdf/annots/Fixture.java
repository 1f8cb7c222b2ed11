package com.zaltero.gsdk.pdf.annots;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;

import org.junit.rules.TemporaryFolder;

/** What the annotation tests share: new pages, save and reopen, error codes. */
final class Fixture {
    private Fixture() {
    }

    interface Call {
        void run() throws Exception;
    }

    /** The error code call throws. */
    static int code(Call call) throws Exception {
        try {
            call.run();
        } catch (PDFException e) {
            return e.getLastError();
        }
        throw new AssertionError("no exception");
    }

    /** A rectangle in page space. */
    static RectF rect(float left, float bottom, float right, float top) {
        return new RectF(left, top, right, bottom);
    }

    /** The nine values of m. */
    static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    /** The first page of a new document, annotations loaded. */
    static PDFPage newPage() throws PDFException {
        PDFPage page = PDFDocument.create().createPage(0);
        page.loadAnnots();
        return page;
    }

    /** Saves the page's document to a new file and closes it; the file. */
    static File save(PDFPage page, TemporaryFolder tmp) throws Exception {
        File out = tmp.newFile();
        PDFDocument doc = page.getDocument();
        Progress p = doc.startSaveToFile(FileHandler.create(out.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_NOORIGINAL);
        p.continueProgress(0);
        p.release();
        doc.close();
        return out;
    }

    static PDFDocument open(File file) throws PDFException {
        return PDFDocument.open(FileHandler.create(file.getPath(), FileHandler.FILEMODE_READONLY), null);
    }

    /** Saves, closes and opens the page's document again: page index of it, annotations loaded. */
    static PDFPage reopen(PDFPage page, int index, TemporaryFolder tmp) throws Exception {
        PDFPage again = open(save(page, tmp)).getPage(index);
        again.loadAnnots();
        return again;
    }
}
