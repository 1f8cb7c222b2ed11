/*
 * Part of the stand-in for the absent native engine (see README): document security. Opening goes
 * through load (Doc.load calls it): password files open with PDFBox's standard handler,
 * certificate files with the key that the CertificateHandler gives, custom, RMS and DRM files
 * through HandlerCrypt. Encrypting writes an encrypted copy of the document and leaves the open
 * document as it was. PDFBox writes no /EncryptMetadata false: metadata is always encrypted.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.security.CertificateHandler;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.SecurityHandler;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.COSParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.ProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.PublicKeyProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.PublicKeyRecipient;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.StandardSecurityHandler;

public final class Security {
    static final String STANDARD = "Standard";
    static final String CERTIFICATE = "Adobe.PubSec";
    static final String DRM = "ZalteroDRM";
    static final String RMS = "MicrosoftIRMServices";

    /** The handlers of PDFDocument.registerSecurityHandler, by filter. */
    static final Map<String, SecurityHandler> handlers = new HashMap<>();
    static CertificateHandler certificateHandler;
    static ZalteroDRMHandler drmHandler;
    /** The DRM params that setZalteroDRMEncryptionParamValue staged for the next encryption. */
    static final Map<Doc, Map<String, String>> staged = new WeakHashMap<>();
    /** The bytes each loaded document was read from (signatures are checked against them). */
    static final Map<PDDocument, byte[]> sources = new WeakHashMap<>();

    static {
        HandlerCrypt.register(DRM);
    }

    private Security() {
    }

    /** Parses data, decrypting it as its encryption dictionary says. */
    public static PDDocument load(byte[] data, String password) throws IOException {
        String filter = filter(data);
        PDDocument pd;
        if (CERTIFICATE.equals(filter)) {
            pd = loadForCertificate(data);
        } else {
            if (filter != null && !STANDARD.equals(filter)) {
                HandlerCrypt.register(filter);
            }
            pd = Loader.loadPDF(data, password);
        }
        sources.put(pd, data);
        return pd;
    }

    /** The /Filter of the encryption dictionary of data, or null when data is not encrypted. */
    private static String filter(byte[] data) {
        try {
            COSDictionary encrypt = new Trailer(data).read().getCOSDictionary(COSName.ENCRYPT);
            return encrypt == null ? null : encrypt.getNameAsString(COSName.FILTER);
        } catch (IOException e) {
            return null; // PDFBox's loader tells what is wrong
        }
    }

    /** Reads the trailer only. */
    private static class Trailer extends COSParser {
        Trailer(byte[] data) throws IOException {
            super(new RandomAccessReadBuffer(data));
        }

        COSDictionary read() throws IOException {
            return retrieveTrailer();
        }

        @Override
        protected void prepareDecryption() {
            // the trailer is read only to learn how to decrypt
        }
    }

    private static PDDocument loadForCertificate(byte[] data) throws IOException {
        if (certificateHandler == null) {
            throw new Status.Failure(PDFException.ERRCODE_UNKNOWNSECURITYHANDLER);
        }
        KeyStore.PrivateKeyEntry entry;
        try {
            entry = certificateHandler.getPrivateKeyEntry(certificateHandler.clientData);
        } catch (PDFException e) {
            throw new Status.Failure(e.getLastError());
        }
        if (entry == null) {
            throw new Status.Failure(PDFException.ERRCODE_PASSWORD);
        }
        byte[] store;
        char[] pw = "key".toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("key", entry.getPrivateKey(), pw, entry.getCertificateChain());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ks.store(out, pw);
            store = out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new Status.Failure(PDFException.ERRCODE_INVALIDCERTIFICATE);
        }
        try {
            return Loader.loadPDF(data, new String(pw), new ByteArrayInputStream(store), "key");
        } catch (IOException e) {
            // the key is none of the recipients'
            throw new Status.Failure(PDFException.ERRCODE_INVALIDCERTIFICATE);
        }
    }

    /** The document written encrypted as params ask; the open document stays as it was. */
    static byte[] encrypt(Doc doc, EncryptionParams params, int flag) throws Exception {
        byte[] plain = doc.save(PDFDocument.SAVEFLAG_REMOVESECURITY);
        try (PDDocument copy = Loader.loadPDF(plain)) {
            int bits = 8 * (Integer) Out.field(params, "keyLen");
            copy.protect(policy(doc, params, bits));
            if (params.getType() == PDFDocument.ENCRYPTTYPE_PASSWORD) {
                copy.getEncryption().getSecurityHandler().setKeyLength(bits);
            }
            try {
                return Doc.bytes(copy, flag);
            } finally {
                HandlerCrypt.release(copy);
            }
        }
    }

    private static ProtectionPolicy policy(Doc doc, EncryptionParams params, int bits) throws Exception {
        int cipher = (Integer) Out.field(params, "cipher");
        switch (params.getType()) {
            case PDFDocument.ENCRYPTTYPE_PASSWORD: {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(text(Out.field(params, "ownerPassword")),
                        text(Out.field(params, "userPassword")),
                        new AccessPermission((int) (long) (Long) Out.field(params, "userPermissions")));
                // PDFBox takes 40, 128 or 256 here; the handler is given the length itself after
                policy.setEncryptionKeyLength(bits == 40 || bits == 256 ? bits : 128);
                policy.setPreferAES(cipher == EncryptionParams.CIPHER_AES);
                return policy;
            }
            case PDFDocument.ENCRYPTTYPE_CERTIFICATE: {
                PublicKeyRecipient recipient = new PublicKeyRecipient();
                try (InputStream in = new FileInputStream((String) Out.field(params, "certFilePath"))) {
                    recipient.setX509((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
                } catch (GeneralSecurityException e) {
                    throw new Status.Failure(PDFException.ERRCODE_INVALIDCERTIFICATE);
                }
                recipient.setPermission(new AccessPermission());
                PublicKeyProtectionPolicy policy = new PublicKeyProtectionPolicy();
                policy.addRecipient(recipient);
                policy.setEncryptionKeyLength(cipher == EncryptionParams.CIPHER_RC4 ? 128 : 256);
                policy.setPreferAES(cipher != EncryptionParams.CIPHER_RC4);
                return policy;
            }
            default:
                HandlerCrypt.register((String) Out.field(params, "filter"));
                return new HandlerCrypt.Policy(params, staged.getOrDefault(doc, new HashMap<>()));
        }
    }

    private static String text(Object password) {
        return password == null ? "" : new String((byte[]) password, StandardCharsets.ISO_8859_1);
    }

    /** PDFDocument.ENCRYPTTYPE_* of pd, by the filter of its encryption. */
    static int type(PDDocument pd) {
        if (!pd.isEncrypted()) {
            return PDFDocument.ENCRYPTTYPE_NOENCRYPT;
        }
        switch (String.valueOf(pd.getEncryption().getFilter())) {
            case STANDARD:
                return PDFDocument.ENCRYPTTYPE_PASSWORD;
            case CERTIFICATE:
                return PDFDocument.ENCRYPTTYPE_CERTIFICATE;
            case DRM:
                return PDFDocument.ENCRYPTTYPE_FOXITDRM;
            case RMS:
                return PDFDocument.ENCRYPTTYPE_RMS;
            default:
                return PDFDocument.ENCRYPTTYPE_CUSTOM;
        }
    }

    /** The /P of the encryption dictionary, else the permissions the document was opened with. */
    static int permissions(PDDocument pd) {
        PDEncryption enc = pd.getEncryption();
        return enc != null && enc.getCOSObject().containsKey(COSName.P) ? enc.getPermissions()
                : pd.getCurrentAccessPermission().getPermissionBytes();
    }

    /** An entry of the encryption dictionary of the document as text; -14 in status when absent. */
    static String entry(long docHandle, String key, Object status) {
        Doc doc = Doc.of(docHandle);
        if (doc == null) {
            Out.set(status, Status.BAD_HANDLE);
            return null;
        }
        PDEncryption enc = doc.pd.getEncryption();
        String text = enc == null ? null : text(enc.getCOSObject().getDictionaryObject(key));
        Out.set(status, text == null ? PDFException.ERRCODE_NOTFOUND : 0);
        return text;
    }

    /** A name, string, number or boolean as text, else null. */
    static String text(COSBase value) {
        if (value instanceof COSName) {
            return ((COSName) value).getName();
        }
        if (value instanceof COSString) {
            return ((COSString) value).getString();
        }
        if (value instanceof COSInteger) {
            return String.valueOf(((COSInteger) value).longValue());
        }
        if (value instanceof COSNumber) {
            return String.valueOf(((COSNumber) value).floatValue());
        }
        return value instanceof COSBoolean ? String.valueOf(((COSBoolean) value).getValue()) : null;
    }

    /** PASSWORDTYPE_* of password for the standard-encrypted pd. */
    static int passwordType(PDDocument pd, byte[] password) throws IOException {
        PDEncryption enc = pd.getEncryption();
        String pw = new String(password, StandardCharsets.ISO_8859_1);
        COSArray ids = pd.getDocument().getDocumentID();
        byte[] id = ids == null ? new byte[0] : ((COSString) ids.getObject(0)).getBytes();
        int length = enc.getLength() / 8;
        StandardSecurityHandler h = new StandardSecurityHandler();
        if (h.isOwnerPassword(pw, enc.getUserKey(), enc.getOwnerKey(), enc.getPermissions(), id, enc.getRevision(),
                length, enc.isEncryptMetaData())) {
            return PDFDocument.PASSWORDTYPE_OWNERPASSWORD;
        }
        return h.isUserPassword(pw, enc.getUserKey(), enc.getOwnerKey(), enc.getPermissions(), id, enc.getRevision(),
                length, enc.isEncryptMetaData()) ? PDFDocument.PASSWORDTYPE_USERPASSWORD
                        : PDFDocument.PASSWORDTYPE_INVALID;
    }
}
