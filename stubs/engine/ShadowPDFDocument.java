/*
 * Part of the stand-in for the absent native engine (see README): documents, on PDFBox's
 * PDDocument. Sections below follow the jobs of the document.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.layer.LayerContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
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

    // ---- properties, metadata, attachments, layers, wrappers (issue 8) ----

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
        FileData file = FileData.of(fileHandle);
        return file == null ? Status.BAD_HANDLE : DocProps.with(documentHandle, doc -> {
            file.writeAll(Wrapper.save(doc, data, userPermissions, ownerPassword));
            return 0;
        });
    }

    @Implementation
    protected int Na_saveAsWrapperFile_New(long documentHandle, long fileHandle, PDFDocument.PDFWrapperData data,
            int userPermissions, byte[] ownerPassword) {
        return Na_saveAsWrapperFile(documentHandle, fileHandle, data, userPermissions,
                ownerPassword == null ? null : new String(ownerPassword, StandardCharsets.ISO_8859_1));
    }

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

    // ---- security and signatures (issue 9) ----
}
