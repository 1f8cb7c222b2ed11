/*
 * Part of the stand-in for the absent native engine (see README): documents, on PDFBox's
 * PDDocument. Sections below follow the jobs of the document.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

import java.io.IOException;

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
}
