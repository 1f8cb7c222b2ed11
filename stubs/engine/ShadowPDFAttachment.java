/*
 * Part of the stand-in for the absent native engine (see README): a file specification and its
 * embedded file (/EF /F and /UF, Flate-compressed). Size, checksum and dates live in the embedded
 * file's /Params; setting one before the file is there embeds an empty file that setFile then
 * fills, keeping the dates. setFile writes /Size and the MD5 /CheckSum of the bytes, and names the
 * attachment after the file when it has no name yet. Absent entries read as "" and an empty
 * checksum, and leave a date as it was given; an attachment with no embedded file has size 0.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;
import com.zaltero.gsdk.utils.DateTime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PDFAttachment.class)
public class ShadowPDFAttachment {
    /** The embedded file of a, or null. */
    private static PDEmbeddedFile file(AttachmentRef a) {
        PDComplexFileSpecification s = a.spec;
        for (PDEmbeddedFile f : new PDEmbeddedFile[] {s.getEmbeddedFileUnicode(), s.getEmbeddedFile(),
            s.getEmbeddedFileDos(), s.getEmbeddedFileMac(), s.getEmbeddedFileUnix()}) {
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The /Params of a's embedded file; when make is set, made (with an empty file if need be). */
    private static COSDictionary params(AttachmentRef a, boolean make) throws IOException {
        PDEmbeddedFile f = file(a);
        if (f == null && make) {
            f = embed(a, new byte[0]);
        }
        return f == null ? null : ShadowDictionary.child(f.getCOSObject(), COSName.PARAMS, make);
    }

    private static PDEmbeddedFile embed(AttachmentRef a, byte[] data) throws IOException {
        PDEmbeddedFile f = new PDEmbeddedFile(a.doc.pd, new ByteArrayInputStream(data), COSName.FLATE_DECODE);
        a.spec.setEmbeddedFile(f);
        a.spec.setEmbeddedFileUnicode(f);
        a.doc.touch();
        return f;
    }

    @Implementation
    protected static int Na_create(long document, Long handle) {
        Doc doc = Doc.of(document);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(handle, AttachmentRef.handle(doc, new PDComplexFileSpecification()));
        return 0;
    }

    @Implementation
    protected int Na_release(long handle) {
        if (AttachmentRef.of(handle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(handle);
        return 0;
    }

    @Implementation
    protected int Na_isEmbedded(long handle, Boolean bEmbedded) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(bEmbedded, file(a) != null);
        return 0;
    }

    @Implementation
    protected int Na_setFileName(long handle, String filename, boolean bURL) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        COSDictionary d = a.spec.getCOSObject();
        if (bURL) {
            d.setItem(COSName.FS, COSName.URL);
            d.setString(COSName.F, filename);
            d.removeItem(COSName.UF);
        } else {
            d.removeItem(COSName.FS);
            a.spec.setFile(filename);
            a.spec.setFileUnicode(filename);
        }
        a.doc.touch();
        return 0;
    }

    @Implementation
    protected String Na_getFileName(long handle, Integer pRet) {
        AttachmentRef a = AttachmentRef.of(handle);
        Out.set(pRet, a == null ? Status.BAD_HANDLE : 0);
        String name = a == null ? null : a.spec.getFilename();
        return name == null ? "" : name;
    }

    @Implementation
    protected int Na_setDescription(long handle, String description) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        a.spec.setFileDescription(description);
        a.doc.touch();
        return 0;
    }

    @Implementation
    protected String Na_getDescription(long handle, Integer pRet) {
        AttachmentRef a = AttachmentRef.of(handle);
        Out.set(pRet, a == null ? Status.BAD_HANDLE : 0);
        String description = a == null ? null : a.spec.getFileDescription();
        return description == null ? "" : description;
    }

    @Implementation
    protected int Na_getSize(long handle, Long pSize) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        PDEmbeddedFile f = file(a);
        try {
            Out.set(pSize, f == null ? 0 : f.getSize() >= 0 ? f.getSize() : f.toByteArray().length);
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_setCheckSum(long handle, byte[] pCheckSum) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        try {
            params(a, true).setItem(COSName.CHECK_SUM, new COSString(pCheckSum));
            a.doc.touch();
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected byte[] Na_getCheckSum(long handle, Integer pRet) {
        AttachmentRef a = AttachmentRef.of(handle);
        Out.set(pRet, a == null ? Status.BAD_HANDLE : 0);
        try {
            COSDictionary params = a == null ? null : params(a, false);
            COSBase sum = params == null ? null : params.getDictionaryObject(COSName.CHECK_SUM);
            return sum instanceof COSString ? ((COSString) sum).getBytes() : new byte[0];
        } catch (IOException e) {
            Out.set(pRet, Status.of(e));
            return new byte[0];
        }
    }

    private static int setDate(long handle, COSName key, DateTime dateTime) {
        AttachmentRef a = AttachmentRef.of(handle);
        String value = Dates.format(dateTime);
        if (a == null || value == null) {
            return a == null ? Status.BAD_HANDLE : PDFException.ERRCODE_PARAM;
        }
        try {
            params(a, true).setString(key, value);
            a.doc.touch();
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    private static int getDate(long handle, COSName key, DateTime dateTime) {
        AttachmentRef a = AttachmentRef.of(handle);
        if (a == null) {
            return Status.BAD_HANDLE;
        }
        try {
            COSDictionary params = params(a, false);
            String value = params == null ? null : params.getString(key);
            return value == null || Annots.date(value, dateTime) ? 0 : PDFException.ERRCODE_INVALIDTYPE;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_setCreationDateTime(long handle, DateTime dateTime) {
        return setDate(handle, COSName.CREATION_DATE, dateTime);
    }

    @Implementation
    protected int Na_getCreationDateTime(long handle, DateTime dateTime) {
        return getDate(handle, COSName.CREATION_DATE, dateTime);
    }

    @Implementation
    protected int Na_setModifiedDateTime(long handle, DateTime dateTime) {
        return setDate(handle, COSName.MOD_DATE, dateTime);
    }

    @Implementation
    protected int Na_getModifiedDateTime(long handle, DateTime dateTime) {
        return getDate(handle, COSName.MOD_DATE, dateTime);
    }

    @Implementation
    protected int Na_setFile(long handle, long filehandler) {
        AttachmentRef a = AttachmentRef.of(handle);
        FileData file = FileData.of(filehandler);
        if (a == null || file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            byte[] data = file.readAll();
            COSDictionary old = params(a, false);
            COSDictionary params = old != null ? old : new COSDictionary();
            params.setInt(COSName.SIZE, data.length);
            params.setItem(COSName.CHECK_SUM, new COSString(MessageDigest.getInstance("MD5").digest(data)));
            embed(a, data).getCOSObject().setItem(COSName.PARAMS, params);
            if (a.spec.getFilename() == null && file.path != null) {
                a.spec.setFile(new File(file.path).getName());
                a.spec.setFileUnicode(new File(file.path).getName());
            }
            return 0;
        } catch (IOException | NoSuchAlgorithmException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_writeToFile(long handle, long filehandler) {
        AttachmentRef a = AttachmentRef.of(handle);
        FileData file = FileData.of(filehandler);
        if (a == null || file == null) {
            return Status.BAD_HANDLE;
        }
        PDEmbeddedFile f = file(a);
        if (f == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        try {
            file.writeAll(f.toByteArray());
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }
}
