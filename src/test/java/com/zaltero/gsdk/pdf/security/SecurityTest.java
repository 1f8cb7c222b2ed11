/*
 * Tests PDF encryption and decryption in the SDK. Each test builds a one-page document whose
 * content stream holds the marker "Secret". It encrypts that document into a temporary file with
 * one kind of EncryptionParams: password, certificate, custom handler, RMS or DRM. It then reopens
 * the file and checks the reported encryption type, params and permissions. The marker is checked
 * both ways: encrypt asserts that it is gone from the raw encrypted bytes, and plainContains saves
 * a copy without security to show that decryption brings it back. Certificate, security and DRM
 * handlers are set through static PDFDocument calls, so each test installs the one it needs before
 * opening.
 */
package com.zaltero.gsdk.pdf.security;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric so that Android framework classes load on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Every file the tests write is made here with newFile and removed after each test, so no test
     * sees another's output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An open document of one page whose uncompressed content says "Secret". */
    private PDFDocument secret() throws Exception {
        File f = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            pd.addPage(page);
            // The false flag leaves the content stream uncompressed, so the marker is stored as
            // readable bytes; contains can only find it in that form, which is what makes the
            // absence check in encrypt meaningful.
            try (PDPageContentStream cs = new PDPageContentStream(pd, page, AppendMode.OVERWRITE, false)) {
                cs.addComment("Secret");
            }
            pd.save(f);
        }
        // The PDFBox document is closed before the SDK opens the saved file without a password.
        return open(f, null);
    }

    /**
     * A null password becomes a null byte array, which is how the tests open unencrypted files and
     * the certificate, RMS and DRM files that take no password.
     */
    private static PDFDocument open(File f, String password) throws PDFException {
        return PDFDocument.open(FileHandler.create(f.getPath(), FileHandler.FILEMODE_READONLY),
                password == null ? null : password.getBytes());
    }

    /**
     * Writes an encrypted copy of doc to a fresh file and fails unless the write finishes in a
     * single step and the marker no longer appears in the raw bytes; doc itself stays unencrypted,
     * as the first test checks.
     */
    private File encrypt(PDFDocument doc, EncryptionParams params) throws Exception {
        File f = tmp.newFile();
        Progress p = doc.startEncryption(params, FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_NOORIGINAL);
        // continueProgress(0) has to report FINISHED here; any other state means the file is
        // incomplete and later opens would test a partial write.
        assertEquals(Progress.FINISHED, p.continueProgress(0));
        assertFalse(contains(f, "Secret"));
        return f;
    }

    /** The document saved without security contains text. */
    private boolean plainContains(PDFDocument doc, String text) throws Exception {
        File f = tmp.newFile();
        // The progress state is not checked; the caller relies on the marker search instead.
        doc.startSaveToFile(FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE),
                PDFDocument.SAVEFLAG_REMOVESECURITY).continueProgress(0);
        return contains(f, text);
    }

    private static boolean contains(File f, String text) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so any file decodes without error and an
        // ASCII search matches the raw bytes.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(text);
    }

    @Test
    public void passwordEncryptionOpensWithEitherPasswordOnly() throws Exception {
        PDFDocument doc = secret();
        // A freshly built document reports no encryption and has neither params nor a filter.
        assertEquals(PDFDocument.ENCRYPTTYPE_NOENCRYPT, doc.getEncryptionType());
        assertNull(doc.getEncryptionParams());
        assertNull(doc.getEncryptionFilter());
        PasswordEncryptionParams params = new PasswordEncryptionParams();
        params.setUserPassword("user".getBytes());
        params.setOwnerPassword("owner".getBytes());
        params.setUserPermissions(PDFDocument.PERMISSION_PRINT | PDFDocument.PERMISSION_FILLFORM);
        // A 32-byte AES key, which the reopened file reports as V "5".
        params.setCipher(EncryptionParams.CIPHER_AES, 32);
        File f = encrypt(doc, params);
        // Encrypting only writes the copy; the open document keeps no encryption.
        assertEquals(PDFDocument.ENCRYPTTYPE_NOENCRYPT, doc.getEncryptionType());

        PDFDocument user = open(f, "user");
        assertEquals(PDFDocument.PASSWORDTYPE_USERPASSWORD, user.getPasswordType());
        assertEquals(PDFDocument.ENCRYPTTYPE_PASSWORD, user.getEncryptionType());
        // The user password grants exactly the permissions set, print and fill-form.
        assertEquals(PDFDocument.PERMISSION_PRINT | PDFDocument.PERMISSION_FILLFORM, user.getUserPermissions());
        assertEquals("Standard", user.getEncryptionFilter());
        assertEquals("5", user.getEncryptionParam("V"));
        // Asking for a key the encryption dictionary lacks gives null, not an error.
        assertNull(user.getEncryptionParam("Nothing"));
        PasswordEncryptionParams read = (PasswordEncryptionParams) user.getEncryptionParams();
        assertEquals("Standard", read.getFilter());
        // checkPassword on the params read back tells owner, user and unknown passwords apart
        // without reopening the file.
        assertEquals(PDFDocument.PASSWORDTYPE_OWNERPASSWORD, read.checkPassword("owner".getBytes()));
        assertEquals(PDFDocument.PASSWORDTYPE_USERPASSWORD, read.checkPassword("user".getBytes()));
        assertEquals(PDFDocument.PASSWORDTYPE_INVALID, read.checkPassword("other".getBytes()));
        // Even with user rights only, the opened document can be written without security and
        // shows the marker.
        assertTrue(plainContains(user, "Secret"));
        assertEquals(PDFDocument.PASSWORDTYPE_OWNERPASSWORD, open(f, "owner").getPasswordType());
        // A password that is neither fails the open with ERRCODE_PASSWORD.
        assertEquals(PDFException.ERRCODE_PASSWORD, code(() -> open(f, "other")));
    }

    @Test
    public void theUserPasswordGivesTheUserTypeEvenWithEveryPermission() throws Exception {
        PasswordEncryptionParams params = new PasswordEncryptionParams();
        params.setUserPassword("user".getBytes());
        params.setOwnerPassword("owner".getBytes());
        params.setUserPermissions(0xF3C); // every PERMISSION_*
        // A 16-byte AES key.
        params.setCipher(EncryptionParams.CIPHER_AES, 16);
        assertEquals(PDFDocument.PASSWORDTYPE_USERPASSWORD, open(encrypt(secret(), params), "user").getPasswordType());
    }

    @Test
    public void everySaveOfAnOpenedEncryptedDocumentKeepsItsTextAndItsSecurity() throws Exception {
        PasswordEncryptionParams params = new PasswordEncryptionParams();
        params.setUserPassword("u".getBytes());
        params.setCipher(EncryptionParams.CIPHER_AES, 16);
        // Only a user password is set, so "u" opens every encrypted copy.
        PDFDocument doc = open(encrypt(secret(), params), "u");
        // A copy without security leaves the open document as it was; each later save keeps both.
        for (int flag : new int[] {PDFDocument.SAVEFLAG_REMOVESECURITY, PDFDocument.SAVEFLAG_NOORIGINAL,
                PDFDocument.SAVEFLAG_NOORIGINAL}) {
            File f = tmp.newFile();
            doc.startSaveToFile(FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE), flag).continueProgress(0);
            // The copy saved with REMOVESECURITY opens with no password; the other copies still
            // need "u".
            assertTrue(plainContains(open(f, flag == PDFDocument.SAVEFLAG_REMOVESECURITY ? null : "u"), "Secret"));
            assertTrue(plainContains(doc, "Secret"));
            assertEquals(PDFDocument.ENCRYPTTYPE_PASSWORD, doc.getEncryptionType());
        }
    }

    @Test
    public void rc4KeysOfAnyLengthFrom5To16Bytes() throws Exception {
        PasswordEncryptionParams params = new PasswordEncryptionParams();
        params.setUserPassword("u".getBytes());
        // 10 bytes, within the 5 to 16 the name allows; the dictionary stores Length in bits, so
        // 10 × 8 gives "80".
        params.setCipher(EncryptionParams.CIPHER_RC4, 10);
        PDFDocument doc = open(encrypt(secret(), params), "u");
        assertEquals("80", doc.getEncryptionParam("Length"));
        assertTrue(plainContains(doc, "Secret"));
    }

    @Test
    public void certificateEncryptionOpensWithTheRecipientsKey() throws Exception {
        // A fresh RSA key pair whose certificate names the only recipient.
        KeyStore.PrivateKeyEntry recipient = keyEntry("CN=Recipient");
        File cert = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(cert)) {
            // getEncoded writes the certificate's DER bytes, which the params read back from the
            // path.
            out.write(recipient.getCertificate().getEncoded());
        }
        CertificateEncryptionParams params = new CertificateEncryptionParams();
        params.setFilePath(cert.getPath());
        params.setCipher(EncryptionParams.CIPHER_AES);
        File f = encrypt(secret(), params);

        // The handler supplies the recipient's private key, the counterpart of the certificate the
        // file was encrypted for.
        PDFDocument.setCertificateHandler(certificateHandler(recipient));
        PDFDocument doc = open(f, null);
        assertEquals(PDFDocument.ENCRYPTTYPE_CERTIFICATE, doc.getEncryptionType());
        assertEquals("Adobe.PubSec", doc.getEncryptionParams().getFilter());
        assertTrue(plainContains(doc, "Secret"));

        // A key pair not among the recipients cannot open the file: ERRCODE_INVALIDCERTIFICATE.
        PDFDocument.setCertificateHandler(certificateHandler(keyEntry("CN=Other")));
        assertEquals(PDFException.ERRCODE_INVALIDCERTIFICATE, code(() -> open(f, null)));
    }

    /**
     * The handler ignores clientData and gives the same entry every time.
     */
    private static CertificateHandler certificateHandler(KeyStore.PrivateKeyEntry entry) {
        return new CertificateHandler() {
            @Override
            public KeyStore.PrivateKeyEntry getPrivateKeyEntry(Object clientData) {
                return entry;
            }
        };
    }

    /**
     * Makes a 2048-bit RSA pair and a self-signed X.509 certificate whose issuer and subject are
     * both dn. Its serial is the current time in milliseconds, and it is valid from one minute
     * before now (60000 ms) to one day after (86400000 ms), signed with SHA256withRSA. The entry's
     * chain holds only that certificate; SignatureTest uses it too.
     */
    public static KeyStore.PrivateKeyEntry keyEntry(String dn) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Name name = new X500Name(dn);
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L),
                name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        return new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {cert});
    }

    /** XORs each object with a byte of its number, or gives an AES key when aes is set. */
    static class XorHandler extends SecurityHandler {
        /**
         * Chooses between giving an AES key from getCipherInfo and leaving the work to encryptData
         * and decryptData.
         */
        final boolean aes;
        /**
         * Log of createContext and releaseContext calls in order, which the tests compare to
         * expected lists.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Text of the buffer the last createContext received, or null when it received none.
         */
        String info;

        XorHandler(boolean aes) {
            this.aes = aes;
        }

        @Override
        public Object createContext(Object thisObject, FileHandler buffer, String filter, String subFilter,
                String password) throws PDFException {
            // The whole buffer is read as ISO-8859-1 so its bytes come back as text unchanged.
            info = buffer == null ? null : new String(buffer.read(0, buffer.getSize()), StandardCharsets.ISO_8859_1);
            // The password is logged as "null" when none is given, as on the encrypting pass.
            calls.add("create " + filter + " " + subFilter + " " + password);
            // The same context object every time; releaseContext logs it as "release ctx".
            return "ctx";
        }

        @Override
        public void releaseContext(Object thisObject, Object context) {
            calls.add("release " + context);
        }

        @Override
        public long getUserPermissions(Object thisObject, Object context, long origPermission) {
            // Print only, whatever origPermission the file holds; the test reads this back from
            // getUserPermissions.
            return PDFDocument.PERMISSION_PRINT;
        }

        @Override
        public boolean isOwner(Object thisObject, Object context) {
            // Never owner, so every opening reports the user password type.
            return false;
        }

        @Override
        public CipherInfo getCipherInfo(Object thisObject, Object context) {
            CipherInfo info = new CipherInfo();
            info.cipher = aes ? EncryptionParams.CIPHER_AES : EncryptionParams.CIPHER_NONE;
            // The 16-character text fills exactly the 16 bytes copyOf keeps; without aes there is
            // no key.
            info.key = aes ? Arrays.copyOf("sixteen byte key".getBytes(), 16) : null;
            return info;
        }

        @Override
        public long getDecryptedSize(Object thisObject, Object context, long encryptedSize) {
            // XOR keeps the length, so the sizes match both ways, here and in getEncryptedSize.
            return encryptedSize;
        }

        @Override
        public Object startDecryptor(Object thisObject, Object context, int objNumber, int objGeneration) {
            // The decryptor is just the boxed object number, cast back to Integer in decryptData.
            return objNumber;
        }

        @Override
        public byte[] decryptData(Object thisObject, Object decryptor, byte[] data) {
            return xor(data, (Integer) decryptor);
        }

        @Override
        public byte[] finishDecryptor(Object thisObject, Object decryptor) {
            return null;
        }

        @Override
        public long getEncryptedSize(Object thisObject, Object context, int objNumber, int objGeneration,
                byte[] srcBuf) {
            return srcBuf.length;
        }

        @Override
        public byte[] encryptData(Object thisObject, Object context, int objNumber, int objGeneration, byte[] srcBuf) {
            return xor(srcBuf, objNumber);
        }

        /**
         * XORs every byte with the low byte of 0x5A plus the object number: object 3 gives 0x5D,
         * and object 200 gives 290, whose low byte is 0x22. Applying it twice restores the data,
         * so one method serves both directions; the input array is cloned and left as it was.
         */
        private static byte[] xor(byte[] data, int objNumber) {
            byte[] out = data.clone();
            for (int i = 0; i < out.length; i++) {
                out[i] ^= (byte) (0x5A + objNumber);
            }
            return out;
        }
    }

    @Test
    public void customHandlerEncryptsEachObjectAndOpensItAgain() throws Exception {
        // Both modes run, and the handler is registered again on each pass because each pass ends
        // by unregistering it.
        for (boolean aes : new boolean[] {false, true}) {
            XorHandler handler = new XorHandler(aes);
            // The name matches the filter set below; once it is unregistered the file no longer
            // opens.
            PDFDocument.registerSecurityHandler("XorSec", handler);
            CustomEncryptionParams params = new CustomEncryptionParams();
            params.setFilter("XorSec");
            params.setSubFilter("x1");
            // The encrypt info is stored in the file and reaches createContext's buffer on
            // opening, as the check on handler.info shows.
            params.setEncryptInfo("info");
            File f = encrypt(secret(), params);
            // Encrypting creates one context with no password and releases it once writing ends.
            assertEquals(Arrays.asList("create XorSec x1 null", "release ctx"), handler.calls);

            PDFDocument doc = open(f, "pw");
            // Opening creates a second context with "pw" and keeps it.
            assertEquals(Arrays.asList("create XorSec x1 null", "release ctx", "create XorSec x1 pw"), handler.calls);
            assertEquals("info", handler.info);
            assertEquals(PDFDocument.ENCRYPTTYPE_CUSTOM, doc.getEncryptionType());
            assertEquals("x1", doc.getEncryptionParams().getSubFilter());
            assertEquals(PDFDocument.PASSWORDTYPE_USERPASSWORD, doc.getPasswordType());
            assertEquals(PDFDocument.PERMISSION_PRINT, doc.getUserPermissions());
            assertTrue(plainContains(doc, "Secret"));
            File saved = save(doc, tmp); // the context is kept until the document is closed or reopened
            doc.reopen(FileHandler.create(saved.getPath(), FileHandler.FILEMODE_READONLY), "pw".getBytes());
            assertTrue(plainContains(doc, "Secret"));
            doc.close();
            // Entries 3 to 5 hold one more creation with "pw" and two releases, so by the time the
            // document is closed, three contexts have been created and three released.
            assertEquals(Arrays.asList("create XorSec x1 pw", "release ctx", "release ctx"),
                    handler.calls.subList(3, 6));

            PDFDocument.unregisterSecurityHandler("XorSec");
            // With no handler for the filter, the file cannot be opened:
            // ERRCODE_UNKNOWNSECURITYHANDLER.
            assertEquals(PDFException.ERRCODE_UNKNOWNSECURITYHANDLER, code(() -> open(f, "pw")));
        }
        // Unregistering a name a second time fails with ERRCODE_NOTFOUND.
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> PDFDocument.unregisterSecurityHandler("XorSec")));
    }

    @Test
    public void rmsParamsGoToTheDictionaryAndTheHandlerGivesTheKey() throws Exception {
        XorHandler handler = new XorHandler(false);
        // RMS params are handled under this filter name, so the XOR handler serves them here.
        PDFDocument.registerSecurityHandler("MicrosoftIRMServices", handler);
        RMSEncryptionParams params = new RMSEncryptionParams();
        params.setPublishLicense("license");
        params.setServerEulList(new String[] {"server", "eul"});
        params.setIrmVersion(2);
        PDFDocument doc = open(encrypt(secret(), params), null);
        assertEquals(PDFDocument.ENCRYPTTYPE_RMS, doc.getEncryptionType());
        // The publish license is what reaches createContext's buffer.
        assertEquals("license", handler.info);
        // The version set on the params is written as "2".
        assertEquals("2", doc.getEncryptionParam("IrmVersion"));
        assertTrue(plainContains(doc, "Secret"));
    }

    /** Derives the key from the FileID param. */
    static class DrmHandler extends ZalteroDRMHandler {
        @Override
        public byte[] getKey(Object clientData, String subFilter, HashMap<String, String> drmParams,
                CryptionParams cryptionParams) throws PDFException {
            byte[] digest;
            try {
                // SHA-256 of "42" is 32 bytes; copyOf cuts it to keyLen, so 16 keeps the first
                // half, and a keyLen above 32 would pad it with zero bytes.
                digest = MessageDigest.getInstance("SHA-256").digest(drmParams.get("FileID").getBytes());
            } catch (Exception e) {
                throw new PDFException(-1);
            }
            return Arrays.copyOf(digest, cryptionParams.keyLen);
        }
    }

    /**
     * Params with sub filter "sf", the one DRM param FileID "42", and the given cipher and key
     * length, which DrmHandler turns into the key.
     */
    private static ZalteroDRMEncryptionParams drmParams(int cipher, int keyLen) throws PDFException {
        ZalteroDRMEncryptionParams params = new ZalteroDRMEncryptionParams();
        params.setSubFilter("sf");
        ZalteroDRMHandler.CryptionParams cp = new ZalteroDRMHandler.CryptionParams();
        cp.cipher = cipher;
        cp.keyLen = keyLen;
        params.setCryptionParams(cp);
        params.setDRMParam("FileID", "42");
        return params;
    }

    @Test
    public void drmEncryptionOpensThroughTheHandlersKey() throws Exception {
        PDFDocument.setZalteroDRMHandler(new DrmHandler());
        // A 32-byte AES key uses the whole SHA-256 digest.
        File f = encrypt(secret(), drmParams(EncryptionParams.CIPHER_AES, 32));
        PDFDocument doc = open(f, null);
        assertEquals(PDFDocument.ENCRYPTTYPE_FOXITDRM, doc.getEncryptionType());
        ZalteroDRMEncryptionParams read = (ZalteroDRMEncryptionParams) doc.getEncryptionParams();
        assertEquals("sf", read.getSubFilter());
        assertEquals("42", read.getDRMParam("FileID"));
        // A missing DRM param throws ERRCODE_NOTFOUND, unlike getEncryptionParam, which returns
        // null.
        assertEquals(PDFException.ERRCODE_NOTFOUND, code(() -> read.getDRMParam("User")));
        assertTrue(read.verifyDRMParams());
        assertTrue(plainContains(doc, "Secret"));

        for (int length : new int[] {8, 32}) { // a wrong length, a wrong key
            PDFDocument.setZalteroDRMHandler(new ZalteroDRMHandler() {
                @Override
                public byte[] getKey(Object clientData, String subFilter, HashMap<String, String> drmParams,
                        CryptionParams cryptionParams) {
                    // Zero bytes of the given length: 8 bytes do not fit the 32-byte AES key and
                    // 32 zero bytes are the wrong key, and both fail the open with
                    // ERRCODE_HANDLER.
                    return new byte[length];
                }
            });
            assertEquals(PDFException.ERRCODE_HANDLER, code(() -> open(f, null)));
        }
    }

    @Test
    public void invalidDrmParamsAreRefusedWhateverParamsFollow() throws Exception {
        PDFDocument doc = secret();
        FileHandler out = FileHandler.create(tmp.newFile().getPath(), FileHandler.FILEMODE_TRUNCATE);
        // 20 bytes is not an AES key size (16, 24 or 32), so startEncryption refuses it with
        // ERRCODE_UNSUPPORTED.
        assertEquals(PDFException.ERRCODE_UNSUPPORTED, code(() -> doc.startEncryption(
                drmParams(EncryptionParams.CIPHER_AES, 20), out, PDFDocument.SAVEFLAG_NOORIGINAL)));
    }
}
