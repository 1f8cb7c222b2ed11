package com.zaltero.gsdk.pdf.annots;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Saved;

import org.junit.rules.TemporaryFolder;

/** What the annotation tests share: new pages, rectangles, matrix values, reopening a page. */
final class Fixture {
    private Fixture() {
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

    /** Saves, closes and opens the page's document again: page index of it, annotations loaded. */
    static PDFPage reopen(PDFPage page, int index, TemporaryFolder tmp) throws Exception {
        PDFPage again = Saved.reopen(page.getDocument(), tmp).getPage(index);
        again.loadAnnots();
        return again;
    }
}
