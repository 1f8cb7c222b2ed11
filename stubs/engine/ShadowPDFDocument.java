/*
 * Part of the stand-in for the absent native engine (see README): documents, on PDFBox's
 * PDDocument. Sections below follow the jobs of the document.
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
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentGroup;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PDFDocument.class)
public class ShadowPDFDocument {
    @RealObject
    private PDFDocument real;

    /** Keeps the wrapper of each document for the callbacks that name it. */
    @Implementation
    protected void __constructor__(long handle) {
        Shadow.invokeConstructor(PDFDocument.class, real, ClassParameter.from(long.class, handle));
        Doc doc = Doc.of(handle);
        if (doc != null) {
            doc.wrapper = real;
        }
    }

    // ---- documents: create, open, close, pages ----

    @Implementation
    protected static int Na_create(Long documentHandle) {
        Out.set(documentHandle, new Doc(new PDDocument()).handle);
        return 0;
    }

    @Implementation
    protected static int Na_open(long fileHandle, byte[] password, Long documentHandle) {
        FileData file = FileData.of(fileHandle);
        if (file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            return Doc.open(file.readAll(), password, documentHandle);
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected static int Na_openWithFlag(long fileHandle, byte[] password, int flag, Long documentHandle) {
        return Na_open(fileHandle, password, documentHandle);
    }

    @Implementation
    protected static int Na_reopen(long documentHandle, long fileHandle, byte[] password) {
        Doc doc = Doc.of(documentHandle);
        FileData file = FileData.of(fileHandle);
        if (doc == null || file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            PDDocument pd = Doc.load(file.readAll(), password);
            doc.pd.close();
            doc.pd = pd;
            doc.modified = false;
            doc.setPasswordType();
            return 0;
        } catch (Doc.FormatException e) {
            return PDFException.ERRCODE_FORMAT;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_close(long documentHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(documentHandle);
        try {
            doc.pd.close();
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_countPages(long documentHandle, Integer count) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(count, doc.pd.getNumberOfPages());
        return 0;
    }

    @Implementation
    protected int Na_getPage(long documentHandle, int pageIndex, Long pageHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        if (pageIndex >= doc.pd.getNumberOfPages()) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(pageHandle, doc.pageHandle(doc.pd.getPage(pageIndex)));
        return 0;
    }

    @Implementation
    protected int Na_createPage(long documentHandle, int pageIndex, Long pageHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        int count = doc.pd.getNumberOfPages();
        if (pageIndex < 0 || pageIndex > count) {
            return PDFException.ERRCODE_PARAM;
        }
        PDPage page = new PDPage();
        if (pageIndex == count) {
            doc.pd.addPage(page);
        } else {
            doc.pd.getPages().insertBefore(page, doc.pd.getPage(pageIndex));
        }
        doc.touch();
        Out.set(pageHandle, doc.pageHandle(page));
        return 0;
    }

    @Implementation
    protected int Na_deletePage(long pageHandle) {
        Page page = Page.of(pageHandle);
        if (page == null) {
            return Status.BAD_HANDLE;
        }
        page.doc.pd.removePage(page.page);
        page.doc.touch();
        Handles.remove(pageHandle);
        return 0;
    }

    @Implementation
    protected int Na_closePage(long pageHandle) {
        return Page.of(pageHandle) != null ? 0 : Status.BAD_HANDLE;
    }

    // ---- saving ----

    @Implementation
    protected int Na_startSaveToFile(long documentHandle, long fileHandle, int flag, Long progressHandle) {
        Doc doc = Doc.of(documentHandle);
        FileData file = FileData.of(fileHandle);
        if (doc == null || file == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(progressHandle, () -> {
            file.writeAll(doc.save(flag));
            doc.modified = false;
            return 0;
        });
    }

    @Implementation
    protected int Na_isModified(long documentHandle, Boolean isModified) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(isModified, doc.modified);
        return 0;
    }

    @Implementation
    protected int Na_getFileVersion(long documentHandle, Integer fileVersion) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(fileVersion, Math.round(doc.pd.getVersion() * 10));
        return 0;
    }

    // ---- pages: import (issue 3) ----

    /**
     * pageRanges: pairs (first index, count) of source pages, or null for all of them; -14 (null
     * for the caller) when the source has no page.
     */
    @Implementation
    protected static int Na_startImportPages(long dstDocHandle, int startIndex, long srcDocHandle, int[] pageRanges,
            Long progressHandle) {
        return importPages(dstDocHandle, startIndex, srcDocHandle, null, pageRanges, progressHandle);
    }

    /**
     * As startImportPages; each imported page's content, and its annotations, are then put into the
     * optional-content group layerName (made once per document, reused when it exists).
     */
    @Implementation
    protected static int Na_startImportPagesWithLayers(long dstDocHandle, int startIndex, long srcDocHandle,
            String layerName, int[] pageRanges, Long progressHandle) {
        return importPages(dstDocHandle, startIndex, srcDocHandle, layerName, pageRanges, progressHandle);
    }

    private static int importPages(long dstHandle, int startIndex, long srcHandle, String layerName,
            int[] pageRanges, Long progress) {
        Doc dst = Doc.of(dstHandle);
        Doc src = Doc.of(srcHandle);
        if (dst == null || src == null) {
            return Status.BAD_HANDLE;
        }
        int count = src.pd.getNumberOfPages();
        if (count == 0) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        List<PDPage> chosen = new ArrayList<>();
        int[] ranges = pageRanges != null ? pageRanges : new int[] {0, count};
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            if (ranges[i] < 0 || ranges[i + 1] < 1 || ranges[i] + ranges[i + 1] > count) {
                return PDFException.ERRCODE_PARAM;
            }
            for (int k = ranges[i]; k < ranges[i] + ranges[i + 1]; k++) {
                chosen.add(src.pd.getPage(k));
            }
        }
        if (startIndex > dst.pd.getNumberOfPages()) {
            return PDFException.ERRCODE_PARAM;
        }
        return Task.start(progress, () -> {
            PDPageTree pages = dst.pd.getPages();
            PDPage before = startIndex < pages.getCount() ? pages.get(startIndex) : null;
            for (PDPage page : copyPages(src.pd, chosen, dst.pd)) {
                if (layerName != null) {
                    putInLayer(dst.pd, page, layerName);
                }
                if (before == null) {
                    pages.add(page);
                } else {
                    pages.insertBefore(page, before);
                }
            }
            dst.touch();
            return 0;
        });
    }

    /**
     * Deep copies of pages into target. A reference to a source page (an annotation's /P, a link's
     * destination) becomes the copy of that page, or null for a page that is not copied: the source
     * pages are entered beforehand in PDFCloneUtility's own map of clones.
     */
    @SuppressWarnings("unchecked")
    private static List<PDPage> copyPages(PDDocument source, List<PDPage> pages, PDDocument target)
            throws IOException {
        PDFCloneUtility cloner = new PDFCloneUtility(target) {
        };
        Map<COSBase, COSBase> cloned = (Map<COSBase, COSBase>) Out.field(cloner, "clonedVersion");
        for (PDPage page : source.getPages()) {
            cloned.put(page.getCOSObject(), COSNull.NULL);
        }
        List<PDPage> copies = new ArrayList<>();
        for (PDPage page : pages) {
            COSDictionary copy = new COSDictionary();
            cloned.put(page.getCOSObject(), copy);
            copies.add(new PDPage(copy));
        }
        for (int i = 0; i < pages.size(); i++) {
            COSDictionary from = pages.get(i).getCOSObject();
            COSDictionary copy = copies.get(i).getCOSObject();
            for (Map.Entry<COSName, COSBase> e : from.entrySet()) {
                if (!COSName.PARENT.equals(e.getKey())) {
                    copy.setItem(e.getKey(), cloner.cloneForNewDocument(e.getValue()));
                }
            }
            // What the page inherits from its page tree is written into the copy.
            for (COSName key : new COSName[] {COSName.RESOURCES, COSName.MEDIA_BOX, COSName.CROP_BOX, COSName.ROTATE}) {
                COSBase inherited = PDPageTree.getInheritableAttribute(from, key);
                if (!copy.containsKey(key) && inherited != null) {
                    copy.setItem(key, cloner.cloneForNewDocument(inherited));
                }
            }
        }
        return copies;
    }

    /** Wraps the content of page in the optional-content group name and puts its annotations there. */
    private static void putInLayer(PDDocument pd, PDPage page, String name) throws IOException {
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        PDOptionalContentProperties properties = catalog.getOCProperties();
        if (properties == null) {
            properties = new PDOptionalContentProperties();
            catalog.setOCProperties(properties);
        }
        PDOptionalContentGroup group = properties.getGroup(name);
        if (group == null) {
            group = new PDOptionalContentGroup(name);
            properties.addGroup(group);
        }
        if (pd.getVersion() < 1.5f) {
            pd.setVersion(1.5f);
        }
        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
            page.setResources(resources);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(("/OC /" + resources.add(group).getName() + " BDC q\n").getBytes(StandardCharsets.US_ASCII));
        try (InputStream in = page.getContents()) {
            in.transferTo(content);
        }
        content.write("\nQ EMC\n".getBytes(StandardCharsets.US_ASCII));
        page.setContents(new PDStream(pd, new ByteArrayInputStream(content.toByteArray()), COSName.FLATE_DECODE));
        for (PDAnnotation annot : page.getAnnotations()) {
            annot.setOptionalContent(group);
        }
    }

    // ---- properties, metadata, attachments, layers, wrappers (issue 8) ----

    // ---- annotations: FDF (issue 5) ----

    // ---- actions, bookmarks, JavaScript (issue 6) ----

    @Implementation
    protected int Na_createBookmarkIterator(long documentHandle, Long bookmarkHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(bookmarkHandle, ShadowPDFBookmarkIterator.create(doc));
        return 0;
    }

    @Implementation
    protected int Na_countActions(long documentHandle, int trigger, Integer count) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.count(count);
    }

    @Implementation
    protected int Na_getAction(long documentHandle, int trigger, int index, Long actionHandle) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.get(index, actionHandle);
    }

    @Implementation
    protected int Na_setAction(long documentHandle, int trigger, int index, long actionHandle) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.set(index, actionHandle);
    }

    @Implementation
    protected int Na_insertAction(long documentHandle, int trigger, int index, long actionHandle) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.insert(index, actionHandle);
    }

    @Implementation
    protected int Na_removeAction(long documentHandle, int trigger, int index) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.remove(index);
    }

    @Implementation
    protected int Na_removeAllActions(long documentHandle, int trigger) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.removeAll();
    }

    /** Starts the document's JavaScript runtime afresh and runs its document-level scripts. */
    @Implementation
    protected int Na_initiateJavaScript(long documentHandle) {
        Doc doc = Doc.of(documentHandle);
        return doc == null ? Status.BAD_HANDLE : Js.initiate(doc);
    }

    @Implementation
    protected int Na_doJavaScriptAction(long documentHandle, int trigger) {
        ActionList list = ActionList.ofDoc(documentHandle, trigger);
        return list == null ? Status.BAD_HANDLE : list.runJavaScript(null);
    }

    // ---- forms (issue 7) ----

    static {
        Js.extend(FieldScripts::members);
    }

    @Implementation
    protected int Na_createForm(long documentHandle, Long formHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(formHandle, FormRef.handle(doc, true));
        return 0;
    }

    @Implementation
    protected int Na_loadForm(long documentHandle, Long formHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        long form = FormRef.handle(doc, false);
        Out.set(formHandle, form);
        return form == 0 ? PDFException.ERRCODE_NOTFOUND : 0;
    }

    @Implementation
    protected int Na_hasForm(long documentHandle, Boolean hasForm) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(hasForm, FormRef.acro(doc) != null);
        return 0;
    }

    @Implementation
    protected int Na_releaseForm(long formHandle) {
        if (FormRef.of(formHandle) == null) {
            return Status.BAD_HANDLE;
        }
        Handles.remove(formHandle);
        return 0;
    }

    // ---- security and signatures (issue 9) ----

    @Implementation
    protected int Na_getPasswordType(long documentHandle, Integer nType) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(nType, doc.passwordType);
        return 0;
    }

    @Implementation
    protected int Na_getEncryptionType(long documentHandle, Integer nType) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(nType, Security.type(doc.pd));
        return 0;
    }

    @Implementation
    protected int Na_getUserPermissions(long documentHandle, Integer nPermissions) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Out.set(nPermissions, Security.permissions(doc.pd));
        return 0;
    }

    @Implementation
    protected String Na_getEncryptionFilter(long documentHandle, Integer ret) {
        return Security.entry(documentHandle, "Filter", ret);
    }

    @Implementation
    protected String Na_getEncryptionSubFilter(long documentHandle, Integer ret) {
        return Security.entry(documentHandle, "SubFilter", ret);
    }

    @Implementation
    protected String Na_getEncryptionParam(long documentHandle, String key, Integer ret) {
        return Security.entry(documentHandle, key, ret);
    }

    @Implementation
    protected static int Na_registerSecurityHandler(String filter, SecurityHandler securityHandler) {
        Security.handlers.put(filter, securityHandler);
        HandlerCrypt.register(filter);
        return 0;
    }

    @Implementation
    protected static int Na_unregisterSecurityHandler(String filter) {
        return Security.handlers.remove(filter) != null ? 0 : PDFException.ERRCODE_NOTFOUND;
    }

    @Implementation
    protected static int Na_setCertificateHandler(CertificateHandler certificateHandler) {
        Security.certificateHandler = certificateHandler;
        return 0;
    }

    @Implementation
    protected static int Na_setZalteroDRMHandler(ZalteroDRMHandler zalteroDRMHandler) {
        Security.drmHandler = zalteroDRMHandler;
        return 0;
    }

    /** Stages one DRM param for the document's next encryption. */
    @Implementation
    protected int Na_setZalteroDRMEncryptionParamValue(long documentHandle, String key, String value) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        Security.staged.computeIfAbsent(doc, d -> new HashMap<>()).put(key, value);
        return 0;
    }

    @Implementation
    protected int Na_countSignatures(long documentHandle, Integer count) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(count, Signing.all(doc).size());
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_getSignature(long documentHandle, int index, Long sigHandle) {
        Doc doc = Doc.of(documentHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        try {
            List<Long> all = Signing.all(doc);
            if (index >= all.size()) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(sigHandle, all.get(index));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected int Na_startEncryption(long documentHandle, EncryptionParams params, long encryptedFileHandle, int flag,
            Long progressHandle) {
        Doc doc = Doc.of(documentHandle);
        FileData file = FileData.of(encryptedFileHandle);
        if (doc == null || file == null) {
            return Status.BAD_HANDLE;
        }
        return Task.start(progressHandle, () -> {
            try {
                file.writeAll(Security.encrypt(doc, params, flag));
            } finally {
                Security.staged.remove(doc);
            }
            return 0;
        });
    }
}
