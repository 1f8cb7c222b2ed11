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
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.DecryptionMaterial;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.ProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.SecurityHandler;

public class Doc {
    public PDDocument pd;
    /** The wrapper of this document, known once it is built. */
    public PDFDocument wrapper;
    public boolean modified;
    public int passwordType = PDFDocument.PASSWORDTYPE_NOPASSWORD;
    public long handle;
    /** The handler set with PDFFormFiller.setActionHandler, or null. */
    public FormActionHandler actionHandler;
    /** The form filler begun on the document's form, or null. */
    public ShadowPDFFormFiller.Filler filler;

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
            doc.setPasswordType(password);
            Out.set(docOut, doc.handle);
            return 0;
        } catch (FormatException e) {
            return PDFException.ERRCODE_FORMAT;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** By the password that matched for standard security, else by the permissions. */
    void setPasswordType(byte[] password) throws IOException {
        if (!pd.isEncrypted()) {
            passwordType = PDFDocument.PASSWORDTYPE_NOPASSWORD;
        } else if (Security.type(pd) == PDFDocument.ENCRYPTTYPE_PASSWORD) {
            passwordType = Security.passwordType(pd, password == null ? new byte[0] : password);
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
     * packs objects into object streams and SAVEFLAG_REMOVESECURITY writes it unencrypted (the open
     * document keeps its security). A loaded encrypted document keeps its encryption: PDFBox
     * re-encrypts it only when it appends to it, so all its objects go into one new revision after
     * the file as it was read. PDFBox encrypts in place what it writes: the open document's strings
     * and streams get their plain bytes back after.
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
            PDEncryption enc = pd.getEncryption();
            SecurityHandler<ProtectionPolicy> handler = enc.getSecurityHandler();
            Map<COSString, byte[]> strings = new IdentityHashMap<>();
            Map<COSStream, byte[]> streams = new IdentityHashMap<>();
            enc.setSecurityHandler(new SecurityHandler<ProtectionPolicy>() {
                @Override
                public void prepareDocumentForEncryption(PDDocument doc) {
                }

                @Override
                public void prepareForDecryption(PDEncryption e, COSArray id, DecryptionMaterial m) {
                }

                @Override
                public void encryptString(COSString string, long objNum, int genNum) throws IOException {
                    strings.putIfAbsent(string, string.getBytes());
                    handler.encryptString(string, objNum, genNum);
                }

                @Override
                public void encryptStream(COSStream stream, long objNum, int genNum) throws IOException {
                    if (stream.hasData()) {
                        try (InputStream in = stream.createRawInputStream()) {
                            streams.putIfAbsent(stream, in.readAllBytes());
                        }
                    }
                    handler.encryptStream(stream, objNum, genNum);
                }
            });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                pd.saveIncremental(out);
            } finally {
                enc.setSecurityHandler(handler);
                strings.forEach(COSString::setValue);
                for (Map.Entry<COSStream, byte[]> e : streams.entrySet()) {
                    try (OutputStream plain = e.getKey().createRawOutputStream()) {
                        plain.write(e.getValue());
                    }
                }
            }
            return out.toByteArray();
        }
        COSBase encrypt = pd.getDocument().getTrailer().getItem(COSName.ENCRYPT);
        try {
            return bytes(pd, flag);
        } finally {
            pd.getDocument().getTrailer().setItem(COSName.ENCRYPT, encrypt);
        }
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
