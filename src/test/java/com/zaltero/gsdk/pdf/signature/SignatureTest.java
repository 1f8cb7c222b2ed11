/*
 * Tests signing and verifying through Signature. unsigned adds a signature field to page 0, and
 * sign runs startSign into a temporary file in one progress step. verified reopens a file and
 * reports the state of its first signature, and tamper flips one signed byte so that the same
 * check turns invalid. Signing goes either through the default handler with a PKCS#12 key store
 * from keyStore(), or through a registered DigestHandler. Further tests cover error codes, the
 * drawn and saved appearance, and clearing and removing a signature.
 */
package com.zaltero.gsdk.pdf.signature;

import static com.zaltero.gsdk.pdf.Saved.code;
import static com.zaltero.gsdk.pdf.Saved.open;
import static com.zaltero.gsdk.pdf.Saved.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.security.SecurityTest;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides Android classes such as RectF and Bitmap on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Signature unsigned(PDFDocument doc) throws PDFException {
        // RectF takes left, top, right and bottom: x 100 to 300 and y 640 to 700 in page space,
        // 200 by 60 points. The appearance test maps its lower left corner at (100, 640) to device
        // pixels.
        return doc.getPage(0).addSignature(new RectF(100, 700, 300, 640));
    }

    private File sign(Signature sig) throws Exception {
        File f = tmp.newFile();
        // Signing writes the signed document to the new file and must finish in one call.
        Progress p = sig.startSign(FileHandler.create(f.getPath(), FileHandler.FILEMODE_TRUNCATE));
        assertEquals(Progress.FINISHED, p.continueProgress(0));
        return f;
    }

    /**
     * Wraps the self-signed "CN=Signer" key in a PKCS#12 file under alias "me", with "pw" as both
     * key and store password; the KeyStoreInfo carries the path and that password.
     */
    private Signature.KeyStoreInfo keyStore() throws Exception {
        KeyStore.PrivateKeyEntry entry = SecurityTest.keyEntry("CN=Signer");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with null creates the empty store that setKeyEntry needs.
        ks.load(null, null);
        ks.setKeyEntry("me", entry.getPrivateKey(), "pw".toCharArray(), entry.getCertificateChain());
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            ks.store(out, "pw".toCharArray());
        }
        return new Signature.KeyStoreInfo(Signature.KeyStoreInfo.TYPE_PKCS12, f.getPath(), "pw".getBytes());
    }

    /** The state after verifying the first signature of f. */
    private static int verified(File f) throws Exception {
        Signature sig = open(f).getSignature(0);
        // The progress state is not checked; getState reads the outcome.
        sig.startVerify().continueProgress(0);
        return sig.getState();
    }

    /** Changes one byte of f inside the first signed range. */
    private static void tamper(File f) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // Offset 10 falls in the file header, inside the first signed range, which starts at
            // 0.
            raf.seek(10);
            int b = raf.read();
            raf.seek(10);
            // XOR with 1 flips the lowest bit, so the byte always changes.
            raf.write(b ^ 1);
        }
    }

    @Test
    public void signsWithAKeyStoreAndVerifies() throws Exception {
        Signature.registerDefaultHandler();
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        Signature sig = unsigned(doc);
        assertEquals(1, doc.countSignatures());
        assertEquals(Signature.STATE_UNSIGNED, sig.getState());
        // The spaces around the name are dropped: it reads back as "Ann".
        sig.setSigner(" Ann ");
        sig.setReason("Approval");
        sig.setLocation("Paris");
        sig.setContactInfo("ann@example.org");
        sig.setKeyStoreInfo(keyStore());
        sig.setTSAClient(new TSAClient());
        File f = sign(sig);
        // The signature object itself is marked signed and valid right after signing, before any
        // reopen.
        assertTrue(sig.isSigned());
        assertEquals(Signature.STATE_VALID, sig.getState());

        PDFDocument signed = open(f);
        assertEquals(1, signed.countSignatures());
        // An index past the count gives null rather than an error.
        assertNull(signed.getSignature(1));
        Signature read = signed.getSignature(0);
        assertEquals("Ann", read.getSigner());
        assertEquals("Approval", read.getReason());
        // The default handler's filter and sub filter, as written into the signed file.
        assertEquals("Adobe.PPKLite", read.getFilter());
        assertEquals("adbe.pkcs7.detached", read.getSubFilter());
        // The name comes from the key store's certificate.
        assertEquals("CN=Signer", read.getDistinguishedName());
        assertEquals(0, read.getPageIndex());
        assertNotNull(read.getCreationDateTime());
        assertEquals(Signature.STATE_VALID, verified(f));
        tamper(f);
        assertEquals(Signature.STATE_INVALID, verified(f));
    }

    /** Signs with "sig:" and the SHA-256 of the signed bytes, and checks that on verifying. */
    static class DigestHandler extends SignatureHandler {
        /**
         * One entry per digest start: the file size and the protect range.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Result of the last finished digest, kept for sign.
         */
        String digest;

        DigestHandler() {
            // A one-element array holding the current MessageDigest; the methods cast their
            // clientData argument to it, so starting a digest replaces the previous one.
            clientData = new MessageDigest[1];
        }

        @Override
        public Object startCalcDigest(Object clientData, Signature signature, FileHandler file, int[] protectRange)
                throws PDFException {
            seen.add(file.getSize() + " " + Arrays.toString(protectRange));
            try {
                ((MessageDigest[]) clientData)[0] = MessageDigest.getInstance("SHA-256");
            } catch (Exception e) {
                throw new PDFException(-1);
            }
            // The same digest is returned as the context that finishCalcDigest casts.
            return ((MessageDigest[]) clientData)[0];
        }

        @Override
        public int continueCalcDigest(Object clientData, Object content, int contentLen) {
            ((MessageDigest[]) clientData)[0].update((byte[]) content, 0, contentLen);
            return 100;
        }

        @Override
        public String finishCalcDigest(Object clientData, Object context) {
            // Each digest byte becomes one ISO-8859-1 char, so the binary digest survives as a
            // String.
            digest = new String(((MessageDigest) context).digest(), StandardCharsets.ISO_8859_1);
            return digest;
        }

        @Override
        public String sign(Object clientData, Object context, Signature signature, String password) {
            // Depends on the digest field, so it must come after finishCalcDigest.
            return "sig:" + digest;
        }

        @Override
        public void verify(Object clientData, Object context, Signature signature, String signatureValue, String data)
                throws PDFException {
            // Passes only when the stored value is "sig:" followed by data; anything else throws
            // ERRCODE_ERROR, which verified reports as STATE_INVALID.
            if (!signatureValue.equals("sig:" + data)) {
                throw new PDFException(PDFException.ERRCODE_ERROR);
            }
        }
    }

    @Test
    public void signsALoadedDocumentThroughARegisteredHandler() throws Exception {
        // The input is made by PDFBox and then signed through the SDK.
        File in = tmp.newFile();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.save(in);
        }
        DigestHandler handler = new DigestHandler();
        // Registered for this filter and sub filter pair, which the signature selects below.
        Signature.registerHandler("Test.Filter", "test.sub", handler);
        Signature sig = unsigned(open(in));
        sig.setFilter("Test.Filter");
        sig.setSubFilter("test.sub");
        File f = sign(sig);
        // The first digest start saw a file size and four numbers starting at 0: two offset and
        // length pairs, the byte ranges around the signature value.
        assertTrue(handler.seen.get(0).matches("\\d+ \\[0, \\d+, \\d+, \\d+\\]"));
        byte[] bytes = Files.readAllBytes(f.toPath());
        // The signed file starts with the input's exact bytes, so signing appended to the file
        // rather than rewriting it.
        assertTrue(Arrays.equals(Files.readAllBytes(in.toPath()),
                Arrays.copyOf(bytes, (int) in.length())));
        assertEquals(Signature.STATE_VALID, verified(f));
        tamper(f);
        assertEquals(Signature.STATE_INVALID, verified(f));
    }

    @Test
    public void signingNeedsAHandlerAndAKeyStore() throws Exception {
        Signature.registerDefaultHandler();
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        Signature sig = unsigned(doc);
        FileHandler out = FileHandler.create(tmp.newFile().getPath(), FileHandler.FILEMODE_TRUNCATE);
        // Without key store info, the default handler cannot sign: ERRCODE_PARAM.
        assertEquals(PDFException.ERRCODE_PARAM, code(() -> sig.startSign(out)));
        String path = keyStore().getPath();
        sig.setKeyStoreInfo(new Signature.KeyStoreInfo(Signature.KeyStoreInfo.TYPE_PKCS12, path, "no".getBytes()));
        // The wrong store password "no" gives ERRCODE_PASSWORD.
        assertEquals(PDFException.ERRCODE_PASSWORD, code(() -> sig.startSign(out)));
        sig.setFilter("No.Such.Filter");
        sig.setKeyStoreInfo(keyStore());
        // A valid key store does not help a filter that no handler is registered for:
        // ERRCODE_UNKNOWNHANDLER.
        assertEquals(PDFException.ERRCODE_UNKNOWNHANDLER, code(() -> sig.startSign(out)));
        // None of the failed attempts leaves the signature signed.
        assertFalse(sig.isSigned());
    }

    @Test
    public void appearanceShowsTheChosenItems() throws Exception {
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        Signature sig = unsigned(doc);
        // Location is not among the flags, so "Rome" must not appear in the appearance.
        sig.setAppearanceFlags(Signature.APPEARANCE_TEXT | Signature.APPEARANCE_REASON | Signature.APPEARANCE_IMAGE);
        sig.setText(" Approved by the board ");
        sig.setReason("Budget");
        sig.setLocation("Rome");
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // Opaque red, the color a device pixel inside the image must show.
        bitmap.eraseColor(0xFFFF0000);
        sig.setBitmap(bitmap);
        assertEquals(8, sig.getBitmap().getWidth());
        assertEquals("Approved by the board", sig.getText());
        sig.resetAppearance();

        // the page is 612 x 792: the widget's lower left (100, 640) is device (100, 152); the image is 120 x 60
        Bitmap device = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        device.eraseColor(0xFFFFFFFF);
        RenderContext context = RenderContext.create();
        context.setMatrix(doc.getPage(0).getDisplayMatrix(0, 0, 612, 792, PDFPage.ROTATION_0));
        sig.draw(context, Renderer.create(device));
        // The widget spans device y 92 to 152 (792 − 700 and 792 − 640); y 130 lies inside and is
        // red from the image, while y 60 lies above the widget and stays white.
        assertEquals(0xFFFF0000, device.getPixel(150, 130));
        assertEquals(0xFFFFFFFF, device.getPixel(150, 60));

        try (PDDocument pd = Loader.loadPDF(save(doc, tmp))) {
            PDAnnotation widget = pd.getPage(0).getAnnotations().get(0);
            String content = new String(widget.getNormalAppearanceStream().getContents().readAllBytes(),
                    StandardCharsets.ISO_8859_1);
            // Text is drawn with Tj, and the reason gets a "Reason: " prefix.
            assertTrue(content.contains("(Approved by the board) Tj"));
            assertTrue(content.contains("(Reason: Budget) Tj"));
            assertFalse(content.contains("Rome"));
            // Do paints the image XObject.
            assertTrue(content.contains(" Do"));
        }
    }

    @Test
    public void clearInitAndRemove() throws Exception {
        Signature.registerDefaultHandler();
        PDFDocument doc = PDFDocument.create();
        doc.createPage(0);
        Signature sig = unsigned(doc);
        // There is no creation time until initValue fills in the default filter and the current
        // time.
        assertNull(sig.getCreationDateTime());
        sig.initValue();
        assertEquals("Adobe.PPKLite", sig.getFilter());
        assertNotNull(sig.getCreationDateTime());
        DateTime date = new DateTime((short) 2024, (short) 5, (short) 6, (short) 7, (short) 8, (short) 9, (short) 0);
        date.setTimeZoneHour((short) -3);
        date.setTimeZoneMinute((short) 30);
        sig.setCreationDateTime(date);
        DateTime read = sig.getCreationDateTime();
        // Read back: year 2024, day 6, hour 7 and a zone of -3 hours and 30 minutes, with the two
        // zone parts kept separately.
        assertEquals(Arrays.asList(2024, 6, 7, -3, 30), Arrays.asList((int) read.getYear(), (int) read.getDay(),
                (int) read.getHour(), (int) read.getTimeZoneHour(), (int) read.getTimeZoneMinute()));
        sig.setReason("Kept");
        sig.setKeyStoreInfo(keyStore());
        sign(sig);
        // Clearing removes the signed state but keeps the values set, such as the reason.
        sig.clear();
        assertFalse(sig.isSigned());
        assertEquals(Signature.STATE_UNSIGNED, sig.getState());
        assertEquals("Kept", sig.getReason());
        sig.remove();
        // remove deletes the field from the document.
        assertEquals(0, doc.countSignatures());
    }
}
