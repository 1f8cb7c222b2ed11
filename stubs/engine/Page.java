/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PDFPage
 * handle. It knows its document.
 */
package engine;

import org.apache.pdfbox.pdmodel.PDPage;

public class Page {
    public final Doc doc;
    public final PDPage page;
    /** Whether startParse has parsed the page's content. */
    public boolean parsed;

    public Page(Doc doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    /** The page of handle while its document is open, or null. */
    public static Page of(long handle) {
        Page p = Handles.get(handle, Page.class);
        return p != null && Doc.of(p.doc.handle) == p.doc ? p : null;
    }

    public int index() {
        return doc.pd.getPages().indexOf(page);
    }
}
