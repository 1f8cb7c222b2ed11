/*
 * Part of the stand-in for the absent native engine (see README): the PDFBox security handler of
 * the filters whose keys come from the caller's handlers: custom filters and MicrosoftIRMServices
 * (the SecurityHandler registered for the filter) and ZalteroDRM (the ZalteroDRMHandler).
 * When the SecurityHandler's cipher info names RC4 or AES, and for DRM, each object is encrypted
 * with that key as the standard handler does; when it names no cipher, each string and stream goes
 * through the handler's encryptData, or startDecryptor, decryptData and finishDecryptor.
 * The dictionary keeps a custom filter's encrypt info in /EncryptInfo, the RMS params in
 * /PublishLicense, /ServerEulList and /IrmVersion (the buffer of createContext is the encrypt info
 * or the publish license), and the DRM params in /Params with an HMAC-SHA256 of them under the
 * file key in /Verifier.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.security.CustomEncryptionParams;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.RMSEncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.DecryptionMaterial;
import org.apache.pdfbox.pdmodel.encryption.PDCryptFilterDictionary;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.ProtectionPolicy;
import org.apache.pdfbox.pdmodel.encryption.SecurityHandler;
import org.apache.pdfbox.pdmodel.encryption.SecurityHandlerFactory;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;

public class HandlerCrypt extends SecurityHandler<HandlerCrypt.Policy> {
    private static final COSName PARAMS = COSName.getPDFName("Params");
    private static final COSName VERIFIER = COSName.getPDFName("Verifier");

    private com.zaltero.gsdk.pdf.security.SecurityHandler app;
    private Object context;
    private FileHandler buffer;
    private boolean callbacks;
    private boolean decrypting;
    private long objNum;
    private long genNum;

    public HandlerCrypt() {
    }

    public HandlerCrypt(Policy policy) {
        super(policy);
    }

    /** What a CustomEncryptionParams, RMSEncryptionParams or ZalteroDRMEncryptionParams asks for. */
    public static class Policy extends ProtectionPolicy {
        final EncryptionParams params;
        final Map<String, String> drm;

        Policy(EncryptionParams params, Map<String, String> drm) {
            this.params = params;
            this.drm = drm;
        }
    }

    /** Lets PDFBox open the files of filter with this handler. */
    static void register(String filter) {
        if (SecurityHandlerFactory.INSTANCE.newSecurityHandlerForFilter(filter) == null) {
            SecurityHandlerFactory.INSTANCE.registerHandler(filter, HandlerCrypt.class, Policy.class);
        }
    }

    @Override
    public void prepareDocumentForEncryption(PDDocument doc) throws IOException {
        EncryptionParams params = getProtectionPolicy().params;
        PDEncryption enc = doc.getEncryption();
        COSDictionary dict = enc.getCOSObject();
        enc.setFilter((String) Out.field(params, "filter"));
        enc.setSubFilter((String) Out.field(params, "subFilter"));
        if (params instanceof CustomEncryptionParams) {
            dict.setString("EncryptInfo", (String) Out.field(params, "encryptInfo"));
        } else if (params instanceof RMSEncryptionParams) {
            dict.setString("PublishLicense", (String) Out.field(params, "publishLicense"));
            String[] eul = (String[]) Out.field(params, "serverEulList");
            if (eul != null) {
                COSArray list = new COSArray();
                list.setDirect(true);
                for (String s : eul) {
                    list.add(new COSString(s));
                }
                dict.setItem("ServerEulList", list);
            }
            dict.setInt("IrmVersion", (Integer) Out.field(params, "irmVersion"));
        } else {
            COSDictionary drm = new COSDictionary();
            drm.setDirect(true);
            getProtectionPolicy().drm.forEach(drm::setString);
            dict.setItem(PARAMS, drm);
            ZalteroDRMHandler.CryptionParams cp = (ZalteroDRMHandler.CryptionParams) Out.field(params, "cryptionParams");
            enc.setVersion(4);
            enc.setLength(cp.keyLen * 8);
            PDCryptFilterDictionary cf = new PDCryptFilterDictionary();
            cf.getCOSObject().setDirect(true);
            cf.setCryptFilterMethod(COSName.getPDFName(cp.cipher != EncryptionParams.CIPHER_AES ? "V2"
                    : cp.keyLen == 32 ? "AESV3" : "AESV2"));
            enc.setStdCryptFilterDictionary(cf);
        }
        start(enc, null);
        if (params.getType() == PDFDocument.ENCRYPTTYPE_FOXITDRM) {
            dict.setItem(VERIFIER, new COSString(verifier(enc, getEncryptionKey())));
        }
        doc.getDocument().setEncryptionDictionary(dict);
    }

    @Override
    public void prepareForDecryption(PDEncryption enc, COSArray documentIDArray, DecryptionMaterial material)
            throws IOException {
        // Decryption of metadata streams is always switched on here, whatever /EncryptMetadata
        // says, whereas the standard PDFBox handler takes that flag from the encryption
        // dictionary.
        setDecryptMetadata(true);
        start(enc, material instanceof StandardDecryptionMaterial
                ? ((StandardDecryptionMaterial) material).getPassword() : null);
        if (Security.DRM.equals(enc.getFilter()) && !verify(enc)) {
            throw new Status.Failure(PDFException.ERRCODE_HANDLER); // a key the params were not sealed with
        }
    }

    @Override
    public boolean hasProtectionPolicy() {
        return getProtectionPolicy() != null;
    }

    private void start(PDEncryption enc, String password) throws IOException {
        try {
            if (Security.DRM.equals(enc.getFilter())) {
                startDRM(enc);
            } else {
                startHandler(enc, password);
            }
        } catch (PDFException e) {
            throw new Status.Failure(e.getLastError());
        }
    }

    private void startDRM(PDEncryption enc) throws IOException, PDFException {
        ZalteroDRMHandler drm = Security.drmHandler;
        if (drm == null) {
            throw new Status.Failure(PDFException.ERRCODE_UNKNOWNSECURITYHANDLER);
        }
        ZalteroDRMHandler.CryptionParams cp = new ZalteroDRMHandler.CryptionParams();
        PDCryptFilterDictionary cf = enc.getStdCryptFilterDictionary();
        cp.cipher = cf != null && cf.getCryptFilterMethod().getName().startsWith("AES") ? EncryptionParams.CIPHER_AES
                : EncryptionParams.CIPHER_RC4;
        cp.keyLen = enc.getLength() / 8;
        byte[] key = drm.getKey(drm.clientData, enc.getSubFilter(), drmParams(enc), cp);
        if (key == null || key.length != cp.keyLen) {
            throw new Status.Failure(PDFException.ERRCODE_HANDLER);
        }
        useKey(cp.cipher, key);
        setCurrentAccessPermission(AccessPermission.getOwnerAccessPermission());
    }

    private void startHandler(PDEncryption enc, String password) throws IOException, PDFException {
        String filter = enc.getFilter();
        app = Security.handlers.get(filter);
        if (app == null) {
            throw new Status.Failure(PDFException.ERRCODE_UNKNOWNSECURITYHANDLER);
        }
        COSBase info = enc.getCOSObject().getDictionaryObject(Security.RMS.equals(filter) ? "PublishLicense" : "EncryptInfo");
        buffer = info instanceof COSString
                ? FileHandler.create(((COSString) info).getBytes(), FileHandler.FILEMODE_READONLY) : null;
        Object cd = app.clientData;
        context = app.createContext(cd, buffer, filter, enc.getSubFilter(), password);
        setCurrentAccessPermission(app.isOwner(cd, context) ? AccessPermission.getOwnerAccessPermission()
                : new AccessPermission((int) app.getUserPermissions(cd, context,
                        enc.getCOSObject().getInt(COSName.P, AccessPermission.getOwnerAccessPermission().getPermissionBytes()))));
        com.zaltero.gsdk.pdf.security.SecurityHandler.CipherInfo ci = app.getCipherInfo(cd, context);
        callbacks = ci == null || ci.cipher == EncryptionParams.CIPHER_NONE;
        if (callbacks) {
            setAES(false);
            setEncryptionKey(new byte[0]);
        } else {
            useKey(ci.cipher, ci.key);
        }
    }

    private void useKey(int cipher, byte[] key) throws IOException {
        if (key == null || key.length < 5 || cipher == EncryptionParams.CIPHER_AES && key.length != 16 && key.length != 32) {
            throw new Status.Failure(PDFException.ERRCODE_HANDLER);
        }
        setAES(cipher == EncryptionParams.CIPHER_AES);
        setKeyLength(key.length * 8);
        setEncryptionKey(key);
    }

    /** The handler of pd's encryption if it is one of these, else null. */
    static HandlerCrypt of(PDDocument pd) throws IOException {
        Object h = pd.isEncrypted() ? pd.getEncryption().getSecurityHandler() : null;
        return h instanceof HandlerCrypt ? (HandlerCrypt) h : null;
    }

    /** Releases the context of pd's handler if it is one of these. */
    static void release(PDDocument pd) throws IOException {
        HandlerCrypt crypt = of(pd);
        if (crypt != null) {
            crypt.release();
        }
    }

    /** Releases the context of the caller's handler: no object is left to encrypt or decrypt. */
    private void release() {
        try {
            if (context != null) {
                app.releaseContext(app.clientData, context);
            }
            if (buffer != null) {
                buffer.release();
            }
        } catch (PDFException e) {
            // released as far as the handler lets
        }
        context = null;
        buffer = null;
    }

    /** The DRM params of the encryption dictionary. */
    static HashMap<String, String> drmParams(PDEncryption enc) {
        HashMap<String, String> params = new HashMap<>();
        COSDictionary dict = enc.getCOSObject().getCOSDictionary(PARAMS);
        if (dict != null) {
            for (COSName key : dict.keySet()) {
                params.put(key.getName(), dict.getString(key));
            }
        }
        return params;
    }

    /** Whether /Verifier is the HMAC of the DRM params under the key the document was opened with. */
    static boolean verify(PDEncryption enc) throws IOException {
        COSBase stored = enc.getCOSObject().getDictionaryObject(VERIFIER);
        return stored instanceof COSString && Arrays.equals(((COSString) stored).getBytes(),
                verifier(enc, enc.getSecurityHandler().getEncryptionKey()));
    }

    private static byte[] verifier(PDEncryption enc, byte[] key) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(String.valueOf(enc.getSubFilter()).getBytes(StandardCharsets.UTF_8));
            new TreeMap<>(drmParams(enc)).forEach(
                    (k, v) -> mac.update((k + "=" + v + "\n").getBytes(StandardCharsets.UTF_8)));
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // Each string and stream reaches encryptDataRC4 through one of these; they note which object.

    @Override
    public COSBase decrypt(COSBase obj, long objNum, long genNum) throws IOException {
        at(objNum, genNum, true);
        return super.decrypt(obj, objNum, genNum);
    }

    @Override
    public void decryptStream(COSStream stream, long objNum, long genNum) throws IOException {
        at(objNum, genNum, true);
        super.decryptStream(stream, objNum, genNum);
    }

    @Override
    public void encryptStream(COSStream stream, long objNum, int genNum) throws IOException {
        at(objNum, genNum, false);
        super.encryptStream(stream, objNum, genNum);
    }

    @Override
    public void encryptString(COSString string, long objNum, int genNum) throws IOException {
        at(objNum, genNum, false);
        super.encryptString(string, objNum, genNum);
    }

    private void at(long objNum, long genNum, boolean decrypting) {
        this.objNum = objNum;
        this.genNum = genNum;
        this.decrypting = decrypting;
    }

    /**
     * The whole stream is read into memory and handed to the byte[] overload, so streams take the
     * same path as strings. PDFBox's own version reads the input in chunks.
     */
    @Override
    protected void encryptDataRC4(byte[] key, InputStream in, OutputStream out) throws IOException {
        encryptDataRC4(key, in.readAllBytes(), out);
    }

    /**
     * When the caller's handler names no cipher, key is ignored and the data goes to the handler's
     * callbacks instead of being RC4-encrypted as in PDFBox's SecurityHandler. startHandler turned
     * AES off so that PDFBox sends every string and stream here. objNum, genNum and decrypting are
     * the values that at() stored on the latest decrypt, decryptStream, encryptString or
     * encryptStream call.
     */
    @Override
    protected void encryptDataRC4(byte[] key, byte[] data, OutputStream out) throws IOException {
        if (!callbacks) {
            super.encryptDataRC4(key, data, out);
            return;
        }
        Object cd = app.clientData;
        try {
            if (decrypting) {
                Object decryptor = app.startDecryptor(cd, context, (int) objNum, (int) genNum);
                out.write(orNone(app.decryptData(cd, decryptor, data)));
                out.write(orNone(app.finishDecryptor(cd, decryptor)));
            } else {
                out.write(orNone(app.encryptData(cd, context, (int) objNum, (int) genNum, data)));
            }
        } catch (PDFException e) {
            throw new Status.Failure(e.getLastError());
        }
    }

    private static byte[] orNone(byte[] data) {
        return data == null ? new byte[0] : data;
    }
}
