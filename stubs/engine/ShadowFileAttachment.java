/*
 * Part of the stand-in for the absent native engine (see README). Annotations:
 * FileAttachment annotations. The attached file is the annotation's /FS, a PDFAttachment's file
 * specification (the same dictionary; one of another document is copied in).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.FileAttachment;

import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileAttachment.class)
public class ShadowFileAttachment extends ShadowMarkup {

    @Implementation
    protected int Na_setAttachment(long base, long ath) {
        AttachmentRef file = AttachmentRef.of(ath);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        return Annots.edit(base, (a, d) -> {
            COSDictionary spec = file.spec.getCOSObject();
            d.setItem(COSName.FS, file.doc == a.page.doc ? spec : Annots.copy(List.of(spec)).get(0));
            return 0;
        });
    }

    @Implementation
    protected int Na_getAttachment(long base, Long attachHandle) {
        return Annots.read(base, (a, d) -> {
            if (!(d.getDictionaryObject(COSName.FS) instanceof COSDictionary)) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            COSDictionary spec = (COSDictionary) d.getDictionaryObject(COSName.FS);
            Out.set(attachHandle, AttachmentRef.handle(a.page.doc, new PDComplexFileSpecification(spec)));
            return 0;
        });
    }
}
