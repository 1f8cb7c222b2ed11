/*
 * Part of the stand-in for the absent native engine (see README): wrapper documents. A wrapper
 * file is a cover PDF that carries the document as its one embedded file, the way an unencrypted
 * wrapper document of PDF 2.0 carries its payload. The document is saved whole and encrypted as
 * startEncryption would with password security (AES-128, no user password, the owner password
 * and user permissions given), then embedded unfiltered, so that its bytes stand in the wrapper file as
 * they are. The trailer's /Wrapper dictionary holds the wrapper data (/Version, /Type, /AppID,
 * /URI, /Description) and /Offset, the file offset at which the wrapped document begins; the
 * file specification's /Params /Size gives its length. The cover has one blank page the size of
 * the document's first page and opens on the attachments.
 */
package engine;

import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.PasswordEncryptionParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PageMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public final class Wrapper {
    private static final COSName WRAPPER = COSName.getPDFName("Wrapper");
    private static final String NAME = "document.pdf";

    private Wrapper() {
    }

    /** The /Wrapper dictionary of doc, or null when doc is no wrapper document. */
    public static COSDictionary of(Doc doc) {
        return doc.pd.getDocument().getTrailer().getCOSDictionary(WRAPPER);
    }

    /** Reads the wrapper data of w into data. */
    public static void read(COSDictionary w, PDFDocument.PDFWrapperData data) {
        data.version = w.getInt("Version", 0);
        data.type = w.getString("Type");
        data.appID = w.getString("AppID");
        data.uri = w.getString("URI");
        data.description = w.getString("Description");
    }

    /** The wrapper file of doc. */
    public static byte[] save(Doc doc, PDFDocument.PDFWrapperData data, int permissions, byte[] owner)
            throws Exception {
        PasswordEncryptionParams params = new PasswordEncryptionParams();
        params.setUserPermissions(permissions);
        params.setOwnerPassword(owner);
        params.setCipher(EncryptionParams.CIPHER_AES, 16);
        byte[] payload = Security.encrypt(doc, params, PDFDocument.SAVEFLAG_NOORIGINAL);
        try (PDDocument cover = new PDDocument()) {
            cover.addPage(new PDPage(
                    doc.pd.getNumberOfPages() > 0 ? doc.pd.getPage(0).getMediaBox() : PDRectangle.LETTER));
            PDEmbeddedFile file = new PDEmbeddedFile(cover, new ByteArrayInputStream(payload));
            file.setSubtype("application/pdf");
            file.setSize(payload.length);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(NAME);
            spec.setFileUnicode(NAME);
            spec.setEmbeddedFile(file);
            spec.setEmbeddedFileUnicode(file);
            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            tree.setNames(Map.of(NAME, spec));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(cover.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            cover.getDocumentCatalog().setNames(names);
            cover.getDocumentCatalog().setPageMode(PageMode.USE_ATTACHMENTS);

            COSDictionary w = new COSDictionary();
            w.setDirect(true);
            if (data != null) {
                w.setInt("Version", data.version);
                w.setString("Type", data.type);
                w.setString("AppID", data.appID);
                w.setString("URI", data.uri);
                w.setString("Description", data.description);
            }
            cover.getDocument().getTrailer().setItem(WRAPPER, w);
            // The offset is known once written; the trailer comes after the payload, so writing
            // it again leaves the payload where it was.
            byte[] out = Doc.bytes(cover, PDFDocument.SAVEFLAG_NOORIGINAL);
            int offset = indexOf(out, payload);
            while (w.getInt("Offset", -1) != offset) {
                w.setInt("Offset", offset);
                out = Doc.bytes(cover, PDFDocument.SAVEFLAG_NOORIGINAL);
                offset = indexOf(out, payload);
            }
            return out;
        }
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
