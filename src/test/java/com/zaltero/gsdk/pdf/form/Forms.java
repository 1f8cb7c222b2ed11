package com.zaltero.gsdk.pdf.form;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Saved;

import org.junit.rules.TemporaryFolder;

/** What the form tests share: a document with a form, adding fields, reopening the form. */
final class Forms {
    private Forms() {
    }

    /** A new document with pages pages and a form. */
    static PDFForm form(int pages) throws PDFException {
        PDFDocument doc = PDFDocument.create();
        for (int i = 0; i < pages; i++) {
            doc.createPage(i);
        }
        return doc.createForm();
    }

    /** Adds a field (or a control to it) on page index, a 50 x 20 box with its lower left at x, y. */
    static PDFFormControl add(PDFForm form, int page, String name, int type, float x, float y) throws PDFException {
        PDFPage p = form.getDocument().getPage(page);
        return form.addField(p, new PDFFormField(name, type), new RectF(x, y + 20, x + 50, y));
    }

    static PDFFormField field(PDFForm form, String name) throws PDFException {
        return form.getField(name, 0);
    }

    /** Saves the form's document, closes it and opens the file's form. */
    static PDFForm reopen(PDFForm form, TemporaryFolder tmp) throws Exception {
        return Saved.reopen(form.getDocument(), tmp).loadForm();
    }
}
