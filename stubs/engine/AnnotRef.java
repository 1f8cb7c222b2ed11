/*
 * Part of the stand-in for the absent native engine (see README): the record behind an
 * annotation handle (form controls and signature widgets included). One annotation, one handle.
 */
package engine;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class AnnotRef {
    public final Page page;
    public final PDAnnotation annot;

    public AnnotRef(Page page, PDAnnotation annot) {
        this.page = page;
        this.annot = annot;
    }

    /** The annotation of handle while its document is open, or null. */
    public static AnnotRef of(long handle) {
        AnnotRef a = Handles.get(handle, AnnotRef.class);
        return a != null && Doc.of(a.page.doc.handle) == a.page.doc ? a : null;
    }

    /** The handle of annot on page, the same for the same annotation dictionary. */
    public static long handle(Page page, PDAnnotation annot) {
        return Handles.put(annot.getCOSObject(), () -> new AnnotRef(page, annot));
    }
}
