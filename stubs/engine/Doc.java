/*
 * Part of the stand-in for the absent native engine (see README): the record behind a
 * PDFDocument handle. It holds the PDFBox document and the Java wrapper that callbacks name.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.form.FormActionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class Doc {
    public PDDocument pd;
    /** The wrapper of this document, known once it is built. */
    public PDFDocument wrapper;
    public boolean modified;
    public int passwordType = PDFDocument.PASSWORDTYPE_NOPASSWORD;
    public long handle;
    /** The handler set with PDFFormFiller.setActionHandler, or null. */
    public FormActionHandler actionHandler;

    public Doc(PDDocument pd) {
        this.pd = pd;
        this.handle = Handles.put(pd, () -> this);
    }

    /** The open document of handle, or null. */
    public static Doc of(long handle) {
        return Handles.get(handle, Doc.class);
    }

    /** The Doc whose PDFBox document is pd, or null. */
    public static Doc of(PDDocument pd) {
        return of(Handles.find(pd));
    }

    /** Parses a PDF from data; a wrong password throws InvalidPasswordException. */
    public static PDDocument load(byte[] data, byte[] password) throws IOException, FormatException {
        String head = new String(data, 0, Math.min(data.length, 1024), StandardCharsets.ISO_8859_1);
        if (!head.contains("%PDF-")) {
            throw new FormatException();
        }
        String pw = password == null ? "" : new String(password, StandardCharsets.ISO_8859_1);
        return Security.load(data, pw);
    }

    /** Opens data as a new document; the status of the attempt. */
    public static int open(byte[] data, byte[] password, Object docOut) {
        try {
            Doc doc = new Doc(load(data, password));
            doc.setPasswordType();
            Out.set(docOut, doc.handle);
            return 0;
        } catch (FormatException e) {
            return PDFException.ERRCODE_FORMAT;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    void setPasswordType() {
        if (!pd.isEncrypted()) {
            passwordType = PDFDocument.PASSWORDTYPE_NOPASSWORD;
        } else if (pd.getCurrentAccessPermission().isOwnerPermission()) {
            passwordType = PDFDocument.PASSWORDTYPE_OWNERPASSWORD;
        } else {
            passwordType = PDFDocument.PASSWORDTYPE_USERPASSWORD;
        }
    }

    /** Marks the document changed. */
    public void touch() {
        modified = true;
    }

    /**
     * The document as a whole file. Every save flag writes the whole document; SAVEFLAG_OBJECTSTREAM
     * packs objects into object streams and SAVEFLAG_REMOVESECURITY writes it unencrypted. A loaded
     * encrypted document keeps its encryption: PDFBox re-encrypts it only when it appends to it, so
     * all its objects go into one new revision after the file as it was read.
     */
    public byte[] save(int flag) throws IOException {
        pd.setAllSecurityToBeRemoved(flag == PDFDocument.SAVEFLAG_REMOVESECURITY);
        if (pd.isEncrypted() && flag != PDFDocument.SAVEFLAG_REMOVESECURITY
                && !pd.getEncryption().getSecurityHandler().hasProtectionPolicy()) {
            COSDocument cos = pd.getDocument();
            for (COSObjectKey key : cos.getXrefTable().keySet()) {
                COSBase object = cos.getObjectFromPool(key).getObject();
                if (object instanceof COSUpdateInfo && object != cos.getEncryptionDictionary()) {
                    ((COSUpdateInfo) object).setNeedToBeUpdated(true);
                }
            }
            pd.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pd.saveIncremental(out);
            return out.toByteArray();
        }
        return bytes(pd, flag);
    }

    /** pd written whole; SAVEFLAG_OBJECTSTREAM packs objects into object streams. */
    public static byte[] bytes(PDDocument pd, int flag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pd.save(out, flag == PDFDocument.SAVEFLAG_OBJECTSTREAM ? CompressParameters.DEFAULT_COMPRESSION
                : CompressParameters.NO_COMPRESSION);
        return out.toByteArray();
    }

    /** The handle of a page of this document, the same for the same page. */
    public long pageHandle(PDPage page) {
        return Handles.put(page.getCOSObject(), () -> new Page(this, page));
    }

    /** Thrown for data that is not a PDF. */
    public static class FormatException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
