/*
 * Part of the stand-in for the absent native engine (see README): signatures. A Signature handle is
 * the AnnotRef handle of the signature field's widget. Until the field is signed its properties
 * wait in a signature dictionary of their own; signing writes the document (its new revision when
 * it was loaded, else the whole of it) with that dictionary as the field's /V, signed through
 * PDFBox's external signing: by the default handler (a CMS SignedData made with BouncyCastle from
 * the PKCS#12 key store of setKeyStoreInfo; adbe.pkcs7.detached, ETSI.CAdES.detached and
 * adbe.pkcs7.sha1) or by the SignatureHandler registered for the filter and sub-filter, whose sign
 * returns the /Contents bytes as ISO-8859-1 characters. The open document then holds the value and
 * is checked against the signed file; signing it again in the same session starts from the
 * document as it was loaded, so open the signed file to add a further signature. A time-stamp
 * server (setTSAClient) is not rebuilt: signatures are written unstamped.
 * The appearance is lines of Helvetica text (label, name, DN, reason, location, date, text) beside
 * the image; the flag for the maker's logo draws nothing.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.pdf.signature.SignatureHandler;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.WeakHashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

final class Signing {
    /** The appearance flags of a new signature: label, name, DN, reason, location and date. */
    private static final long DEFAULT_FLAGS = Signature.APPEARANCE_LABEL | Signature.APPEARANCE_NAME
            | Signature.APPEARANCE_DN | Signature.APPEARANCE_REASON | Signature.APPEARANCE_LOCATION
            | Signature.APPEARANCE_DATE;
    private static final List<String> BUILT_IN_FILTERS = Arrays.asList(PDSignature.FILTER_ADOBE_PPKLITE.getName(),
            "Adobe.PPKMS");
    private static final List<String> BUILT_IN = Arrays.asList(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName(),
            PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName(), PDSignature.SUBFILTER_ADBE_PKCS7_SHA1.getName());

    static boolean defaultHandler;
    /** Handlers of Signature.registerHandler, by filter and sub-filter ("filter/" for any). */
    static final Map<String, SignatureHandler> handlers = new HashMap<>();
    private static final Map<COSDictionary, Sig> records = new WeakHashMap<>();

    private Signing() {
    }

    /** A signature field, by its widget. */
    static final class Sig {
        final AnnotRef ref;
        final COSDictionary field;
        /** The value while the field is unsigned. */
        PDSignature pending = new PDSignature();
        String dn;
        String text;
        long apFlags = DEFAULT_FLAGS;
        BufferedImage image;
        int contentsLength = SignatureOptions.DEFAULT_SIGNATURE_SIZE;

        private Sig(AnnotRef ref, COSDictionary field) {
            this.ref = ref;
            this.field = field;
        }

        Doc doc() {
            return ref.page.doc;
        }

        boolean signed() {
            return field.getCOSDictionary(COSName.V) != null;
        }

        PDSignature value() {
            return signed() ? new PDSignature(field.getCOSDictionary(COSName.V)) : pending;
        }

        PDAnnotationWidget widget() {
            return (PDAnnotationWidget) ref.annot;
        }
    }

    /** The signature of handle, or null. */
    static Sig of(long handle) {
        AnnotRef ref = AnnotRef.of(handle);
        if (ref == null || !(ref.annot instanceof PDAnnotationWidget)) {
            return null;
        }
        COSDictionary w = ref.annot.getCOSObject();
        COSDictionary field = w.containsKey(COSName.FT) ? w : w.getCOSDictionary(COSName.PARENT);
        if (field == null || !COSName.SIG.equals(field.getCOSName(COSName.FT))) {
            return null;
        }
        return records.computeIfAbsent(w, k -> new Sig(ref, field));
    }

    /** Adds a signature field whose widget covers rect on page; its handle. */
    static long add(Page page, PDRectangle rect) throws IOException {
        PDDocument pd = page.doc.pd;
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
        }
        PDSignatureField field = new PDSignatureField(form);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(rect);
        widget.setPage(page.page);
        form.getFields().add(field);
        return Annots.insert(page, widget.getCOSObject(), -1);
    }

    /** The widget handles of the signature fields of doc that are on a page, in field order. */
    static List<Long> all(Doc doc) throws IOException {
        List<Long> list = new ArrayList<>();
        PDAcroForm form = doc.pd.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            return list;
        }
        for (PDField field : form.getFieldTree()) {
            if (field instanceof PDSignatureField && !field.getWidgets().isEmpty()) {
                PDAnnotationWidget w = field.getWidgets().get(0);
                for (PDPage page : doc.pd.getPages()) {
                    if (page.getCOSObject().getCOSArray(COSName.ANNOTS) != null
                            && page.getCOSObject().getCOSArray(COSName.ANNOTS).indexOfObject(w.getCOSObject()) >= 0) {
                        list.add(AnnotRef.handle(Page.of(doc.pageHandle(page)), w));
                        break;
                    }
                }
            }
        }
        return list;
    }

    /** Removes the field and its widget from the document. */
    static void remove(Sig sig) {
        COSDictionary parent = sig.field.getCOSDictionary(COSName.PARENT);
        COSDictionary holder = parent != null ? parent
                : sig.doc().pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.ACRO_FORM);
        if (holder != null && holder.getCOSArray(parent != null ? COSName.KIDS : COSName.FIELDS) != null) {
            holder.getCOSArray(parent != null ? COSName.KIDS : COSName.FIELDS).removeObject(sig.field);
        }
        if (sig.ref.page.page.getCOSObject().getCOSArray(COSName.ANNOTS) != null) {
            sig.ref.page.page.getCOSObject().getCOSArray(COSName.ANNOTS).removeObject(sig.ref.annot.getCOSObject());
        }
        records.remove(sig.ref.annot.getCOSObject());
        sig.doc().touch();
    }

    /** The filter and sub-filter defaults and the date, where unset. */
    static void init(PDSignature value) {
        if (value.getFilter() == null) {
            value.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        }
        if (value.getSubFilter() == null) {
            value.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
        }
        if (value.getSignDate() == null) {
            value.setSignDate(Calendar.getInstance());
        }
    }

    /** The handler registered for the value's filter and sub-filter, or null. */
    private static SignatureHandler handler(PDSignature value) {
        SignatureHandler h = handlers.get(value.getFilter() + "/" + value.getSubFilter());
        return h != null ? h : handlers.get(value.getFilter() + "/");
    }

    private static boolean builtIn(PDSignature value) {
        return defaultHandler && BUILT_IN_FILTERS.contains(value.getFilter()) && BUILT_IN.contains(value.getSubFilter());
    }

    /** Signs sig into file; wrapper is the Signature the handler callbacks are given. */
    static int sign(Sig sig, Signature wrapper, long fileHandle) throws Exception {
        FileData file = FileData.of(fileHandle);
        if (sig.signed()) {
            return PDFException.ERRCODE_CONFLICT;
        }
        PDSignature value = sig.pending;
        init(value);
        SignatureHandler handler = handler(value);
        if (handler == null && !builtIn(value)) {
            return PDFException.ERRCODE_UNKNOWNHANDLER;
        }
        Signature.KeyStoreInfo ks = (Signature.KeyStoreInfo) Out.field(wrapper, "ksInfo");
        KeyStore.PrivateKeyEntry key = handler == null ? key(ks) : null;
        if (key != null && sig.dn == null) {
            sig.dn = X500Name.getInstance(((X509Certificate) key.getCertificate()).getSubjectX500Principal().getEncoded())
                    .toString();
        }
        appearance(sig);
        Doc doc = sig.doc();
        ByteArrayOutputStream base = new ByteArrayOutputStream();
        if (Security.sources.containsKey(doc.pd)) {
            doc.pd.saveIncremental(base);
        } else {
            base.write(doc.save(PDFDocument.SAVEFLAG_NOORIGINAL));
        }
        try (PDDocument copy = Loader.loadPDF(base.toByteArray())) {
            PDSignatureField field = (PDSignatureField) copy.getDocumentCatalog().getAcroForm().getField(FormRef.fullName(sig.field));
            PDAnnotationWidget w = field.getWidgets().get(0);
            PDRectangle rect = w.getRectangle();
            COSBase ap = w.getCOSObject().getItem(COSName.AP);
            PDSignature v = new PDSignature();
            v.getCOSObject().addAll(value.getCOSObject());
            field.getCOSObject().setItem(COSName.V, v);
            SignatureOptions options = new SignatureOptions();
            options.setPreferredSignatureSize(sig.contentsLength);
            copy.addSignature(v, options);
            // PDFBox makes the field an invisible signature; it keeps its widget here
            w.setRectangle(rect);
            w.getCOSObject().setItem(COSName.AP, ap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExternalSigningSupport ext = copy.saveIncrementalForExternalSigning(out);
            byte[] content = ext.getContent().readAllBytes();
            int[] range = v.getByteRange();
            byte[] contents;
            if (handler == null) {
                contents = cms(key, content, value.getSubFilter());
            } else {
                // the file holds the document with its /Contents still empty while the handler digests it
                ByteArrayOutputStream unsigned = new ByteArrayOutputStream();
                unsigned.write(content, 0, range[1]);
                byte[] gap = new byte[range[2] - range[1]];
                Arrays.fill(gap, (byte) '0');
                gap[0] = '<';
                gap[gap.length - 1] = '>';
                unsigned.write(gap);
                unsigned.write(content, range[1], range[3]);
                file.writeAll(unsigned.toByteArray());
                Constructor<FileHandler> make = FileHandler.class.getDeclaredConstructor(long.class);
                make.setAccessible(true);
                contents = viaHandler(handler, wrapper, make.newInstance(fileHandle), range, content,
                        ks == null || ks.getPassword() == null ? null : new String(ks.getPassword(), StandardCharsets.ISO_8859_1), null);
            }
            if (contents.length > sig.contentsLength) {
                return PDFException.ERRCODE_BUFFEROVERFLOW;
            }
            ext.setSignature(contents);
            byte[] signed = out.toByteArray();
            file.writeAll(signed);
            value.setByteRange(range);
            value.setContents(contents);
            sig.field.setItem(COSName.V, value);
            Security.sources.put(doc.pd, signed);
            doc.touch();
        }
        return 0;
    }

    /** The first key of the PKCS#12 key store. */
    private static KeyStore.PrivateKeyEntry key(Signature.KeyStoreInfo info) throws Exception {
        if (info == null || info.getPath() == null) {
            throw new Status.Failure(PDFException.ERRCODE_PARAM);
        }
        char[] pw = info.getPassword() == null ? new char[0]
                : new String(info.getPassword(), StandardCharsets.ISO_8859_1).toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(info.getPath())) {
            ks.load(in, pw);
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw new Status.Failure(PDFException.ERRCODE_PASSWORD);
            }
            throw e;
        }
        for (String alias : Collections.list(ks.aliases())) {
            if (ks.isKeyEntry(alias)) {
                return (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(pw));
            }
        }
        throw new Status.Failure(PDFException.ERRCODE_INVALIDCERTIFICATE);
    }

    private static byte[] cms(KeyStore.PrivateKeyEntry key, byte[] content, String subFilter) throws Exception {
        X509Certificate cert = (X509Certificate) key.getCertificate();
        String algorithm = "EC".equals(key.getPrivateKey().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder(algorithm).build(key.getPrivateKey()), cert));
        gen.addCertificates(new JcaCertStore(Arrays.asList(key.getCertificateChain())));
        boolean sha1 = PDSignature.SUBFILTER_ADBE_PKCS7_SHA1.getName().equals(subFilter);
        return gen.generate(new CMSProcessableByteArray(sha1 ? sha1(content) : content), sha1).getEncoded();
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    /** The handler's digest and sign callbacks, or with a value its verify callback. */
    private static byte[] viaHandler(SignatureHandler h, Signature wrapper, FileHandler file, int[] range,
            byte[] content, String password, String value) throws PDFException {
        Object cd = h.clientData;
        Object context = h.startCalcDigest(cd, wrapper, file, range);
        h.continueCalcDigest(cd, Arrays.copyOfRange(content, 0, range[1]), range[1]);
        h.continueCalcDigest(cd, Arrays.copyOfRange(content, range[1], content.length), range[3]);
        String digest = h.finishCalcDigest(cd, context);
        if (value != null) {
            h.verify(cd, context, wrapper, value, digest);
            return null;
        }
        String signed = h.sign(cd, context, wrapper, password);
        return signed == null ? new byte[0] : signed.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Signature.STATE_* of sig, checked against the file the document was read from. */
    static int state(Sig sig, Signature wrapper) throws Exception {
        if (!sig.signed()) {
            return Signature.STATE_UNSIGNED;
        }
        PDSignature value = sig.value();
        SignatureHandler handler = handler(value);
        byte[] file = Security.sources.get(sig.doc().pd);
        if ((handler == null && !builtIn(value)) || file == null) {
            return Signature.STATE_UNKNOWN;
        }
        int[] range = value.getByteRange();
        if (range.length != 4 || range[0] != 0 || range[2] + range[3] > file.length || range[1] > range[2]) {
            return Signature.STATE_INVALID;
        }
        byte[] content = value.getSignedContent(file);
        byte[] contents = value.getContents(file);
        try {
            if (handler != null) {
                int end = contents.length;
                while (end > 0 && contents[end - 1] == 0) {
                    end--;
                }
                viaHandler(handler, wrapper, FileHandler.create(file, FileHandler.FILEMODE_READONLY), range, content,
                        null, new String(contents, 0, end, StandardCharsets.ISO_8859_1));
                return Signature.STATE_VALID;
            }
            return verifyCms(contents, content, value.getSubFilter()) ? Signature.STATE_VALID : Signature.STATE_INVALID;
        } catch (PDFException | CMSException | IOException e) {
            return Signature.STATE_INVALID;
        }
    }

    private static boolean verifyCms(byte[] contents, byte[] content, String subFilter) throws Exception {
        boolean sha1 = PDSignature.SUBFILTER_ADBE_PKCS7_SHA1.getName().equals(subFilter);
        CMSSignedData cms = sha1 ? new CMSSignedData(der(contents))
                : new CMSSignedData(new CMSProcessableByteArray(content), der(contents));
        if (sha1 && !Arrays.equals((byte[]) cms.getSignedContent().getContent(), sha1(content))) {
            return false;
        }
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = signerCert(cms, signer);
        return cert != null && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
    }

    /** The DER object at the start of /Contents, without the zeros that pad it. */
    private static byte[] der(byte[] contents) throws IOException {
        try (ASN1InputStream in = new ASN1InputStream(contents)) {
            return in.readObject().getEncoded();
        }
    }

    @SuppressWarnings("unchecked")
    private static X509CertificateHolder signerCert(CMSSignedData cms, SignerInformation signer) {
        Iterator<X509CertificateHolder> it = cms.getCertificates().getMatches(signer.getSID()).iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** The DN given, else the subject of the certificate that signed the value, else null. */
    static String dn(Sig sig) throws IOException {
        byte[] file = Security.sources.get(sig.doc().pd);
        if (sig.dn != null || !sig.signed() || file == null) {
            return sig.dn;
        }
        try {
            CMSSignedData cms = new CMSSignedData(der(sig.value().getContents(file)));
            X509CertificateHolder cert = signerCert(cms, cms.getSignerInfos().getSigners().iterator().next());
            return cert == null ? null : cert.getSubject().toString();
        } catch (CMSException e) {
            return null;
        }
    }

    /** Draws the widget's normal appearance from the appearance flags and settings. */
    static void appearance(Sig sig) throws IOException {
        PDDocument pd = sig.doc().pd;
        PDRectangle r = sig.widget().getRectangle();
        PDSignature v = sig.value();
        List<String> lines = new ArrayList<>();
        line(lines, sig.apFlags, Signature.APPEARANCE_LABEL, "Digitally signed", "");
        line(lines, sig.apFlags, Signature.APPEARANCE_NAME, "", v.getName());
        line(lines, sig.apFlags, Signature.APPEARANCE_DN, "DN: ", dn(sig));
        line(lines, sig.apFlags, Signature.APPEARANCE_REASON, "Reason: ", v.getReason());
        line(lines, sig.apFlags, Signature.APPEARANCE_LOCATION, "Location: ", v.getLocation());
        line(lines, sig.apFlags, Signature.APPEARANCE_DATE, "Date: ", v.getSignDate() == null ? null
                : new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z").format(v.getSignDate().getTime()));
        line(lines, sig.apFlags, Signature.APPEARANCE_TEXT, "", sig.text);
        PDAppearanceStream ap = AnnotAppearance.form(pd, new PDRectangle(r.getWidth(), r.getHeight()));
        boolean image = (sig.apFlags & Signature.APPEARANCE_IMAGE) != 0 && sig.image != null;
        float textX = image && !lines.isEmpty() ? r.getWidth() / 2 : 0;
        try (PDPageContentStream cs = new PDPageContentStream(pd, ap)) {
            if (image) {
                float scale = Math.min((r.getWidth() - textX) / sig.image.getWidth(), r.getHeight() / sig.image.getHeight());
                cs.drawImage(LosslessFactory.createFromImage(pd, sig.image), 0, 0, sig.image.getWidth() * scale,
                        sig.image.getHeight() * scale);
            }
            if (!lines.isEmpty()) {
                float size = Math.min(12, r.getHeight() / lines.size() / 1.2f);
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), size);
                cs.newLineAtOffset(textX + 2, r.getHeight() - size);
                for (String line : lines) {
                    cs.showText(line);
                    cs.newLineAtOffset(0, -size * 1.2f);
                }
                cs.endText();
            }
        }
        AnnotAppearance.show(sig.widget(), ap);
        sig.doc().touch();
    }

    private static void line(List<String> lines, long flags, int flag, String label, String value) {
        if ((flags & flag) != 0 && value != null) {
            lines.add(label + value);
        }
    }

    static Calendar calendar(DateTime t) {
        int minutes = t.getTimeZoneHour() * 60 + (t.getTimeZoneHour() < 0 ? -t.getTimeZoneMinute() : t.getTimeZoneMinute());
        Calendar c = Calendar.getInstance(new SimpleTimeZone(minutes * 60000, ""));
        c.clear();
        c.set(t.getYear(), t.getMonth() - 1, t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
        c.set(Calendar.MILLISECOND, t.getMilliseconds());
        return c;
    }

    static void fill(DateTime t, Calendar c) {
        int minutes = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
        t.setYear((short) c.get(Calendar.YEAR));
        t.setMonth((short) (c.get(Calendar.MONTH) + 1));
        t.setDay((short) c.get(Calendar.DAY_OF_MONTH));
        t.setHour((short) c.get(Calendar.HOUR_OF_DAY));
        t.setMinute((short) c.get(Calendar.MINUTE));
        t.setSecond((short) c.get(Calendar.SECOND));
        t.setMilliseconds((short) c.get(Calendar.MILLISECOND));
        t.setTimeZoneHour((short) (minutes / 60));
        t.setTimeZoneMinute((short) Math.abs(minutes % 60));
    }
}
