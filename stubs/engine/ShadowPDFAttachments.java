/*
 * Part of the stand-in for the absent native engine (see README): the document's embedded files
 * (see EmbeddedFiles).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachments;

import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFAttachments.class)
public class ShadowPDFAttachments {
    @Implementation
    protected int Na_countAttachment(long handle, Integer count) {
        EmbeddedFiles files = EmbeddedFiles.of(handle);
        if (files == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, files.specs().size());
        return 0;
    }

    @Implementation
    protected int Na_getAttachment(long handle, int index, Long pAttachmentHandle) {
        EmbeddedFiles files = EmbeddedFiles.of(handle);
        if (files == null) {
            return Status.BAD_HANDLE;
        }
        List<COSDictionary> specs = files.specs();
        if (index >= specs.size()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(pAttachmentHandle,
                AttachmentRef.handle(files.doc, new PDComplexFileSpecification(specs.get(index))));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (EmbeddedFiles.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_insertAttachment(long handle, int index, long attachment) {
        EmbeddedFiles files = EmbeddedFiles.of(handle);
        AttachmentRef a = AttachmentRef.of(attachment);
        if (files == null || a == null || a.doc != files.doc) {
            return Status.BAD_HANDLE;
        }
        return files.insert(index, a.spec) ? 0 : PDFException.ERRCODE_PARAM;
    }

    @Implementation
    protected int Na_removeAttachment(long handle, long attachmentHandle) {
        EmbeddedFiles files = EmbeddedFiles.of(handle);
        AttachmentRef a = AttachmentRef.of(attachmentHandle);
        if (files == null || a == null) {
            return Status.BAD_HANDLE;
        }
        return files.remove(a.spec.getCOSObject()) ? 0 : PDFException.ERRCODE_NOTFOUND;
    }
}
