/*
 * Part of the stand-in for the absent native engine (see README): documents, on PDFBox's
 * PDDocument. Sections below follow the jobs of the document.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.layer.LayerContext;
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
            HandlerCrypt.release(doc.pd);
            doc.pd.close();
            doc.pd = pd;
            doc.modified = false;
            doc.setPasswordType(password);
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
            HandlerCrypt.release(doc.pd);
            if (doc.actionHandler != null) {
                doc.actionHandler.release(doc.actionHandler.clientData);
            }
            doc.pd.close();
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        } catch (PDFException e) {
            return e.getLastError();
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

    /** The catalog, Info and Encrypt dictionaries as Dictionary handles; an absent one is not found. */
    @Implementation
    protected int Na_getCatalog(long documentHandle, Long catalogHandle) {
        Doc doc = Doc.of(documentHandle);
        return doc == null ? Status.BAD_HANDLE : dictionary(doc.pd.getDocumentCatalog().getCOSObject(), catalogHandle);
    }

    @Implementation
    protected int Na_getInfoDict(long documentHandle, Long infoDictHandle) {
        Doc doc = Doc.of(documentHandle);
        return doc == null ? Status.BAD_HANDLE
                : dictionary(doc.pd.getDocument().getTrailer().getCOSDictionary(COSName.INFO), infoDictHandle);
    }

    @Implementation
    protected int Na_getEncryptDict(long documentHandle, Long encryptDictHandle) {
        Doc doc = Doc.of(documentHandle);
        return doc == null ? Status.BAD_HANDLE
                : dictionary(doc.pd.getDocument().getEncryptionDictionary(), encryptDictHandle);
    }

    private static int dictionary(COSDictionary dict, Long handle) {
        if (dict == null) {
            return PDFException.ERRCODE_NOTFOUND;
        }
        Out.set(handle, ShadowDictionary.handle(dict));
        return 0;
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

    // ---- pages: import ----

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
        PDOptionalContentProperties properties = Layers.ocProperties(pd.getDocumentCatalog());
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

    // ---- properties, metadata, attachments, layers, wrappers ----

    @Implementation
    protected int Na_getDisplayMode(long documentHandle, Integer nMode) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(nMode, DocProps.index(DocProps.catalog(doc), "PageMode", DocProps.MODES));
            return 0;
        });
    }

    @Implementation
    protected int Na_getReadingDirection(long documentHandle, Integer direction) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(direction, DocProps.index(DocProps.prefs(doc, false), "Direction", DocProps.DIRECTIONS));
            return 0;
        });
    }

    @Implementation
    protected int Na_setReadingDirection(long documentHandle, int direction) {
        return DocProps.with(documentHandle, doc -> DocProps.setName(doc, "Direction",
                direction == PDFDocument.READDIRECT_R2L ? "R2L" : "L2R", DocProps.DIRECTIONS));
    }

    @Implementation
    protected String Na_getPrintScale(long documentHandle, Integer ret) {
        String[] scale = new String[1];
        Out.set(ret, DocProps.with(documentHandle, doc -> {
            scale[0] = DocProps.SCALINGS.get(DocProps.index(DocProps.prefs(doc, false), "PrintScaling",
                    DocProps.SCALINGS));
            return 0;
        }));
        return scale[0];
    }

    @Implementation
    protected int Na_setPrintScale(long documentHandle, String printScale) {
        return DocProps.with(documentHandle, doc -> DocProps.setName(doc, "PrintScaling", printScale,
                DocProps.SCALINGS));
    }

    @Implementation
    protected int Na_getPrintCopies(long documentHandle, Integer copies) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(copies, DocProps.prefs(doc, false).getInt("NumCopies", 1));
            return 0;
        });
    }

    @Implementation
    protected int Na_setPrintCopies(long documentHandle, int copies) {
        return DocProps.with(documentHandle, doc -> {
            if (copies < 1) {
                return PDFException.ERRCODE_PARAM;
            }
            DocProps.prefs(doc, true).setInt("NumCopies", copies);
            doc.touch();
            return 0;
        });
    }

    @Implementation
    protected int[] Na_getPrintRanges(long documentHandle, Integer ret) {
        int[][] ranges = new int[1][];
        Out.set(ret, DocProps.with(documentHandle, doc -> {
            ranges[0] = DocProps.printRanges(doc);
            return 0;
        }));
        return ranges[0];
    }

    @Implementation
    protected int Na_setPrintRanges(long documentHandle, int[] pageRanges) {
        return DocProps.with(documentHandle, doc -> DocProps.setPrintRanges(doc, pageRanges));
    }

    @Implementation
    protected int Na_getUIVisibility(long documentHandle, String uiItem, Boolean uiVisible) {
        return DocProps.with(documentHandle, doc -> {
            if (!DocProps.FLAGS.contains(uiItem)) {
                return PDFException.ERRCODE_PARAM;
            }
            Out.set(uiVisible, DocProps.prefs(doc, false).getBoolean(uiItem, false));
            return 0;
        });
    }

    @Implementation
    protected int Na_setUIVisibility(long documentHandle, String uiItem, boolean uiVisible) {
        return DocProps.with(documentHandle, doc -> {
            if (!DocProps.FLAGS.contains(uiItem)) {
                return PDFException.ERRCODE_PARAM;
            }
            DocProps.prefs(doc, true).setBoolean(uiItem, uiVisible);
            doc.touch();
            return 0;
        });
    }

    @Implementation
    protected int Na_getAreaType(long documentHandle, String areaItem, Integer type) {
        return DocProps.with(documentHandle, doc -> {
            if (!DocProps.AREAS.contains(areaItem)) {
                return PDFException.ERRCODE_PARAM;
            }
            Out.set(type, DocProps.index(DocProps.prefs(doc, false), areaItem, DocProps.BOXES, 1));
            return 0;
        });
    }

    @Implementation
    protected int Na_setAreaType(long documentHandle, String uiItem, int types) {
        return DocProps.with(documentHandle, doc -> DocProps.AREAS.contains(uiItem) && types >= 0 && types < 5
                ? DocProps.setName(doc, uiItem, DocProps.BOXES.get(types), DocProps.BOXES)
                : PDFException.ERRCODE_PARAM);
    }

    @Implementation
    protected int Na_getNonFullScreenPageMode(long documentHandle, Integer mode) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(mode, DocProps.MODES.indexOf(DocProps.NON_FULL_SCREEN.get(DocProps.index(DocProps.prefs(doc,
                    false), "NonFullScreenPageMode", DocProps.NON_FULL_SCREEN))));
            return 0;
        });
    }

    @Implementation
    protected int Na_setNonFullScreenPageMode(long documentHandle, int mode) {
        return DocProps.with(documentHandle, doc -> mode >= 0 && mode < DocProps.MODES.size()
                ? DocProps.setName(doc, "NonFullScreenPageMode", DocProps.MODES.get(mode), DocProps.NON_FULL_SCREEN)
                : PDFException.ERRCODE_PARAM);
    }

    @Implementation
    protected String Na_pageIndexToPageLabel(long documentHandle, int index, Integer ret) {
        String[] label = new String[1];
        Out.set(ret, DocProps.with(documentHandle, doc -> {
            if (index >= doc.pd.getNumberOfPages()) {
                return PDFException.ERRCODE_PARAM;
            }
            String[] labels = DocProps.labels(doc);
            label[0] = labels == null ? null : labels[index];
            return labels == null ? PDFException.ERRCODE_NOTFOUND : 0;
        }));
        return label[0];
    }

    @Implementation
    protected int Na_pageLabelToPageIndex(long documentHandle, String label, boolean isCase, Integer index) {
        return DocProps.with(documentHandle, doc -> {
            String[] labels = DocProps.labels(doc);
            for (int i = 0; labels != null && i < labels.length; i++) {
                if (isCase ? labels[i].equals(label) : labels[i].equalsIgnoreCase(label)) {
                    Out.set(index, i);
                    return 0;
                }
            }
            return PDFException.ERRCODE_NOTFOUND;
        });
    }

    @Implementation
    protected int Na_loadAttachments(long documentHandle, Long attachmentsHandle) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(attachmentsHandle, Handles.put(new EmbeddedFiles(doc)));
            return 0;
        });
    }

    @Implementation
    protected int Na_createLayerContext(long documentHandle, int usType, Long lcHandle) {
        return DocProps.with(documentHandle, doc -> {
            if (usType < LayerContext.USAGETYPE_VIEW || usType > LayerContext.USAGETYPE_EXPORT) {
                return PDFException.ERRCODE_PARAM;
            }
            Out.set(lcHandle, Layers.context(doc, usType));
            return 0;
        });
    }

    @Implementation
    protected int Na_enumLayers(long documentHandle, Long nodeHandle) {
        return DocProps.with(documentHandle, doc -> {
            Layers.Node root = Layers.tree(doc);
            if (root == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(nodeHandle, Handles.put(root));
            return 0;
        });
    }

    @Implementation
    protected int Na_isWrapper(long documentHandle, Boolean isWrapper) {
        return DocProps.with(documentHandle, doc -> {
            Out.set(isWrapper, Wrapper.of(doc) != null);
            return 0;
        });
    }

    @Implementation
    protected int Na_getWrapperData(long documentHandle, PDFDocument.PDFWrapperData wrapper) {
        return DocProps.with(documentHandle, doc -> {
            if (Wrapper.of(doc) == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Wrapper.read(Wrapper.of(doc), wrapper);
            return 0;
        });
    }

    @Implementation
    protected int Na_getWrapperOffset(long documentHandle, Long offset) {
        return DocProps.with(documentHandle, doc -> {
            if (Wrapper.of(doc) == null) {
                return PDFException.ERRCODE_NOTFOUND;
            }
            Out.set(offset, Wrapper.of(doc).getLong("Offset", 0));
            return 0;
        });
    }

    @Implementation
    protected int Na_saveAsWrapperFile(long documentHandle, long fileHandle, PDFDocument.PDFWrapperData data,
            int userPermissions, String ownerPassword) {
        return Na_saveAsWrapperFile_New(documentHandle, fileHandle, data, userPermissions,
                ownerPassword == null ? null : ownerPassword.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Implementation
    protected int Na_saveAsWrapperFile_New(long documentHandle, long fileHandle, PDFDocument.PDFWrapperData data,
            int userPermissions, byte[] ownerPassword) {
        FileData file = FileData.of(fileHandle);
        return file == null ? Status.BAD_HANDLE : DocProps.with(documentHandle, doc -> {
            file.writeAll(Wrapper.save(doc, data, userPermissions, ownerPassword));
            return 0;
        });
    }

    // ---- annotations: FDF ----

    /** The markup annotations of every page (not links, widgets, popups ...) go out with their page index. */
    @Implementation
    protected int Na_exportAnnotsToFDF(long documentHandle, String pdfPath, long fdfFileHandle) {
        Doc doc = Doc.of(documentHandle);
        FileData file = FileData.of(fdfFileHandle);
        if (doc == null || file == null) {
            return Status.BAD_HANDLE;
        }
        try {
            List<COSDictionary> annots = new ArrayList<>();
            List<Integer> pages = new ArrayList<>();
            for (int i = 0; i < doc.pd.getNumberOfPages(); i++) {
                for (PDAnnotation a : doc.pd.getPage(i).getAnnotations()) {
                    if (a.getSubtype() != null && !Annots.NOT_MARKUP.contains(a.getSubtype())) {
                        annots.add(a.getCOSObject());
                        pages.add(i);
                    }
                }
            }
            file.writeAll(Annots.toFdf(annots, pages, pdfPath));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    /** The FDF file's annotations come onto the pages they name. */
    @Implementation
    protected int Na_importAnnotsFromFDF(long documentHandle, long fdfFileHandle) {
        Doc doc = Doc.of(documentHandle);
        FileData file = FileData.of(fdfFileHandle);
        if (doc == null || file == null) {
            return Status.BAD_HANDLE;
        }
        byte[] data;
        try {
            data = file.readAll();
        } catch (IOException e) {
            return Status.of(e);
        }
        try {
            Annots.fromFdf(doc, data, null);
            return 0;
        } catch (IOException e) {
            return PDFException.ERRCODE_FORMAT;
        }
    }


    // ---- actions, bookmarks, JavaScript ----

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

    // ---- forms ----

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

    // ---- security and signatures ----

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
