/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * PDFAttachment handle, a file specification of a document.
 */
package engine;

import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;

public class AttachmentRef {
    public final Doc doc;
    public final PDComplexFileSpecification spec;

    public AttachmentRef(Doc doc, PDComplexFileSpecification spec) {
        this.doc = doc;
        this.spec = spec;
    }

    public static AttachmentRef of(long handle) {
        AttachmentRef a = Handles.get(handle, AttachmentRef.class);
        return a != null && Doc.of(a.doc.handle) == a.doc ? a : null;
    }

    /** The handle of spec in doc, the same for the same file specification dictionary. */
    public static long handle(Doc doc, PDComplexFileSpecification spec) {
        return Handles.put(spec.getCOSObject(), () -> new AttachmentRef(doc, spec));
    }
}
