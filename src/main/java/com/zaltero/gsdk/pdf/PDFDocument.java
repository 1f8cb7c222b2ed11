package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;
import com.zaltero.gsdk.pdf.security.CertificateHandler;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;
import com.zaltero.gsdk.pdf.security.SecurityHandler;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The {@link PDFDocument} class represents a PDF file that holds a set of PDF pages.
 * <p>
 * PDFDocument class includes methods,e.g. load/save PDF file, open/close PDF page, get/set page,
 * sever PDF features etc.
 */
public class PDFDocument {
    /**
     * 0 means no open document. It is set by the constructor and zeroed by close. Instance methods
     * check it before any native call.
     */
    private long documentHandle = 0;
    /**
     * The form held for this document. createForm and loadForm return it instead of calling the
     * native side again, and releaseForm clears it.
     */
    private PDFForm mForm = null;
    /**
     * A one-shot mark set by createPage and consumed by the next PDFPage that getPDFPageFromHandle
     * builds.
     */
    private boolean isPageNewCreated = false;
    /**
     * Cache of PDFPage objects keyed by native page handle. It is also the lock that guards every
     * access to the cache.
     */
    protected HashMap<Long, Object> mPages = null;

    /**
     * PDF Document::Save flag, for incremental save.
     */
    public static final int SAVEFLAG_INCREMENTAL = 1;

    /**
     * PDF Document::Save flag, for non-original save.
     */
    public static final int SAVEFLAG_NOORIGINAL = 2;

    /**
     * PDF Document::Save flag, for saving with security removed.
     */
    public static final int SAVEFLAG_REMOVESECURITY = 4;

    /**
     * Save objects to object stream.
     */
    public static final int SAVEFLAG_OBJECTSTREAM = 8;

    /**
     * Do linearization.
     */
    public static final int SAVEFLAG_LINEARIZED = 64;

    /**
     * The default page displayed option, neither outlines nor thumbnails are displayed.
     */
    public static final int DISPLAYMODE_USENONE = 0;


    /**
     * The outline panel displayed option.
     */
    public static final int DISPLAYMODE_USEOUTLINES = 1;


    /**
     * The thumbnails displayed option.
     */
    public static final int DISPLAYMODE_USETHUMBS = 2;


    /**
     * The fullscreen displayed option.
     */
    public static final int DISPLAYMODE_FULLSCREEN = 3;


    /**
     * The Optional Content(layer) panel displayed option.
     */
    public static final int DISPLAYMODE_USEOC = 4;


    /**
     * The attachments panel displayed option.
     */
    public static final int DISPLAYMODE_USEATTACHMENTS = 5;


    /**
     * The password type is invalid.
     */
    public static final int PASSWORDTYPE_INVALID = -1;

    /**
     * This document need no password to open.
     */
    public static final int PASSWORDTYPE_NOPASSWORD = 0;

    /**
     * This document need a user password to open.
     */
    public static final int PASSWORDTYPE_USERPASSWORD = 1;

    /**
     * This document need a owner password to open.
     */
    public static final int PASSWORDTYPE_OWNERPASSWORD = 2;


    /**
     * This document is not encrypted.
     */
    public static final int ENCRYPTTYPE_NOENCRYPT = 0;

    /**
     * This document is encrypted with standard password
     */
    public static final int ENCRYPTTYPE_PASSWORD = 1;

    /**
     * This document is encrypted with a certificate
     */
    public static final int ENCRYPTTYPE_CERTIFICATE = 2;


    /**
     * This document is encrypted by Zaltero DRM.
     */
    public static final int ENCRYPTTYPE_FOXITDRM = 3;

    /**
     * This document is encrypted by user-set handler
     */
    public static final int ENCRYPTTYPE_CUSTOM = 4;

    /**
     * This document is encrypted by RMS
     */
    public static final int ENCRYPTTYPE_RMS = 5;

    /**
     * Permission flag of User document. Allow user to print document.
     */
    public static final int PERMISSION_PRINT = 4;

    /**
     * Permission flag of User document. Allow user to modify document.
     */
    public static final int PERMISSION_MODIFY = 8;

    /**
     * Permission flag of User document. Allow user to extract content from document.
     */
    public static final int PERMISSION_EXTRACT = 16;

    /**
     * Permission flag of User document. Allow user to add or modify annotations and fill in form fields.
     */
    public static final int PERMISSION_ANNOTFORM = 32;

    /**
     * Permission flag of User document. Allow user to fill in form.
     */
    public static final int PERMISSION_FILLFORM = 256;

    /**
     * Permission flag of User document. Allow user to extract content from document for accessibility.
     */
    public static final int PERMISSION_EXTRACTACCESS = 512;

    /**
     * Permission flag of User document. Allow user to assemble document.
     */
    public static final int PERMISSION_ASSEMBLE = 1024;

    /**
     * Permission flag of User document. Allow user to print document to a representation from which <br>
     * a faithful digital copy of the PDF content could be generated.
     */
    public static final int PERMISSION_PRINT_HIGH = 2048;

    /**
     * PDF Document::Value of reading direction, that is from left to right.
     */
    public static final int READDIRECT_L2R = 0;

    /**
     * PDF Document::Value of reading direction, that is from right to left.
     */
    public static final int READDIRECT_R2L = 1;

    /**
     * The kind of document-level action, open document.
     */
    public static final int TRIGGER_DOC_DO = 0;

    /**
     * The kind of document-level action, before document close.
     */
    public static final int TRIGGER_DOC_WC = 1;

    /**
     * The kind of document-level action, before document save.
     */
    public static final int TRIGGER_DOC_WS = 2;

    /**
     * The kind of document-level action, after document save.
     */
    public static final int TRIGGER_DOC_DS = 3;

    /**
     * The kind of document-level action, before document print.
     */
    public static final int TRIGGER_DOC_WP = 4;

    /**
     * The kind of document-level action, after document print.
     */
    public static final int TRIGGER_DOC_DP = 5;

    /**
     * PDF Document::Load flag, do not cache stream data loaded.
     */

    public static final int LOADFLAG_NOSTREAMCACHES = 0x1;


    /*
    * Returns the cached page object for the given handle, creating and caching it if necessary.
    *
    * @param pageIndex: index of the page
    * @param pageHandle: handle of the page
    *
    * @return the page object for the handle.
    */
    private PDFPage getPDFPageFromHandle(int pageIndex, Long pageHandle) {
        PDFPage page = null;
        // Lookup and insert run under one lock on mPages. Two threads asking for the same handle
        // therefore get the same PDFPage object.
        synchronized (mPages) {
            page = (PDFPage) mPages.get(pageHandle);
            if (page != null) {
                return page;
            }

            // pageIndex is stored only when the object is first built. A later call with the same
            // handle returns the cached object with the index it was created with.
            page = new PDFPage(this, pageHandle, pageIndex);
            // isPageNewCreated is set by createPage just before this method is called, and it is
            // consumed here. It is cleared only when a new PDFPage is built, so a cache hit leaves
            // it set for the next page object that is made.
            if (isPageNewCreated) {
                page.isNewCreated = true;
                isPageNewCreated = false;
            }

            mPages.put(pageHandle, page);
        }
        return page;
    }

    /*
     * Removes the given page from the page cache.
     *
     * @param page: PDF page to be removed
     */
    private void removePageFromHash(PDFPage page) {
        synchronized (mPages) {
            // A null page is ignored rather than reported.
            if (null == page)
                return;
            // The key is built with Long.valueOf to match the Long keys stored by
            // getPDFPageFromHandle. Long keys compare by value, so a different Long object with
            // the same handle still matches.
            mPages.remove(Long.valueOf(page.getHandle()));
        }
    }

    /**
     * Instances come from create and open. The handle is stored as given and is not checked for 0.
     */
    protected PDFDocument(long handle) {
        documentHandle = handle;
        mPages = new HashMap<Long, Object>();
    }

    /**
     * Resets every cached page and drops from the cache only the pages made by createPage; loaded
     * pages stay cached. It then resets the held form through PDFForm's non-public empty method.
     */
    private void empty() {
        synchronized (mPages) {
            if (mPages != null && !mPages.isEmpty()) {
                Iterator<Long> keys = mPages.keySet().iterator();

                while (keys.hasNext()) {

                    // The cast assumes every value in mPages is a PDFPage, as put there by
                    // getPDFPageFromHandle.
                    PDFPage page = (PDFPage) mPages.get(keys.next());
                    page.empty();

                    // The new-page mark is cleared as the page leaves the cache, so the page is
                    // not treated as new again.
                    if (page.isNewCreated) {

                        page.isNewCreated = false;
                        // Remove through the iterator to keep the iteration valid.
                        keys.remove();
                    }
                }
            }
        }
        // The form is reset after the page loop and outside the mPages lock. Reflection failures
        // are printed and ignored.
        if (mForm != null) {
            Class<?> clazz = PDFForm.class;
            try {
                Method method = clazz.getDeclaredMethod("empty");
                method.setAccessible(true);
                try {
                    method.invoke(mForm);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                method.setAccessible(false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the running mode of {@link FileHandler} object.
     *
     * @param file a {@linkplain FileHandler} object
     * @return the file mode of the handler, or -1 if it could not be read.
     */
    protected int getFileMode(FileHandler file) {
        // -1 is returned when the method is missing or the call fails. Callers compare the result
        // against 1 or 2, so -1 matches neither.
        int fileMode = -1;
        Class<?> clazz = FileHandler.class;
        try {
            // getFileMode is non-public on FileHandler, so it is looked up by name and made
            // accessible only for this call. Reflection errors are printed and not thrown.
            Method method = clazz.getDeclaredMethod("getFileMode");
            method.setAccessible(true);
            try {
                fileMode = (Integer) method.invoke(file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return fileMode;
    }

    /**
     * Create a new PDF document. If user needn't it any longer,
     * please call {@link PDFDocument#close} method to release the resource that this object holds.
     *
     * @return A {@link PDFDocument} object, which specifies current document.
     * @throws PDFException if the document could not be created.
     */
    public static PDFDocument create() throws PDFException {
        // A Long output argument; its value after the native call becomes the document handle.
        Long docHandle = new Long(0);
        int ret = PDFDocument.Na_create(docHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new PDFDocument(docHandle);
    }

    /**
     * Get handle of current PDF document.
     *
     * @return The native handle of the {@link PDFDocument} object.
     */
    public long getHandle() {
        return documentHandle;
    }

    /**
     * Open a PDF document from the specified file. To close the document, please invoke {@link PDFDocument#close} to<br>
     * release the resource that this document holds.
     *
     * @param file     a {@link FileHandler} object to read from
     * @param password the user's password or owner's password. The parameter type is byte-array.
     * @return A {@link PDFDocument} object, which specifies current document.
     * @throws PDFException if the file handler is invalid or in an unsupported mode, or if opening fails.
     */
    public static PDFDocument open(FileHandler file, byte[] password) throws PDFException {
        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // fileMode starts at 2, the refused value. If the mode cannot be read through reflection,
        // the open is refused with -9 instead of being attempted.
        int fileMode = FileHandler.FILEMODE_TRUNCATE;
        Class<?> clazz = FileHandler.class;
        try {
            Method method = clazz.getDeclaredMethod("getFileMode");
            method.setAccessible(true);
            try {
                fileMode = (Integer) method.invoke(file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (FileHandler.FILEMODE_TRUNCATE == fileMode) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A Long output argument; its value after a successful native open becomes the document
        // handle.
        Long handle = new Long(0);
        int ret = Na_open(file.getHandle(), password, handle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new PDFDocument(handle);
    }

    /**
     * Open a PDF document from the specified file and specify the open flag for it.
     *
     * @param file     A {@link FileHandler} object to read from.
     * @param password The user's password or owner's password. The parameter type is byte-array.
     * @param flag     The open flag, 0 or {@link PDFDocument#LOADFLAG_NOSTREAMCACHES}.
     * @return A {@link PDFDocument} object, which specifies current document.
     * @throws PDFException if the parameters are invalid, the file is in an unsupported mode, or opening fails.
     */
    public static PDFDocument open(FileHandler file, byte[] password, int flag) throws PDFException {
        // LOADFLAG_NOSTREAMCACHES is 1, so only a flag of 0 or 1 passes; 2 or -1 are refused with
        // -9.
        if (null == file || 0 == file.getHandle() || flag < 0 || flag > LOADFLAG_NOSTREAMCACHES) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // As in the two-argument open, the starting value 2 means an unreadable mode refuses the
        // open.
        int fileMode = FileHandler.FILEMODE_TRUNCATE;
        Class<?> clazz = FileHandler.class;
        try {
            Method method = clazz.getDeclaredMethod("getFileMode");
            method.setAccessible(true);
            try {
                fileMode = (Integer) method.invoke(file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (FileHandler.FILEMODE_TRUNCATE == fileMode) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Long handle = new Long(0);
        int ret = Na_openWithFlag(file.getHandle(), password, flag, handle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new PDFDocument(handle);
    }

    /**
     * Reopen the document from the given file.
     *
     * @param file     a {@link FileHandler} object to read from
     * @param password The password for opening the document.
     * @throws PDFException if the document handle is invalid, the file is invalid or in an unsupported mode, or reopening fails.
     */
    public void reopen(FileHandler file, byte[] password) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Unlike open, this reads the mode through getFileMode, whose fallback is -1. An
        // unreadable mode therefore does not block the reopen.
        int fileMode = getFileMode(file);
        if (FileHandler.FILEMODE_TRUNCATE == fileMode) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_reopen(documentHandle, file.getHandle(), password);
        if (ret != 0) {
            throw new PDFException(ret);
        }

    }

    /**
     * Close the current PDF document and release related resources.
     *
     * @throws PDFException if the document handle is invalid or closing fails.
     */
    public void close() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_close(documentHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        // The handle is zeroed only after a successful native close. From then on, instance
        // methods throw PDFException(9999). mPages and mForm are left as they are.
        documentHandle = 0;
    }

    /**
     * Load a PDF page from the specified page index. The page object is re-used when the method is called<br>
     * with the same page in one document.
     *
     * @param pageIndex The PDF page index of PDF document, zero-based.
     * @return A {@link PDFPage} object, or {@code null} if the index is negative or the page is not found.
     * @throws PDFException if the document handle is invalid or loading fails.
     */
    public PDFPage getPage(int pageIndex) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A negative index returns null without a native call. An index past the end is passed on,
        // and the native result decides.
        if (pageIndex < 0) return null;

        Long pageHandle = new Long(0);
        int ret = Na_getPage(documentHandle, pageIndex, pageHandle);
        // A native result of -14 becomes null; any other nonzero result throws.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        // The same native handle always maps to the same cached PDFPage, so repeated calls for one
        // page reuse the object.
        return getPDFPageFromHandle(pageIndex, pageHandle);
    }

    /**
     * Get number of pages in the current PDF document.
     *
     * @return Return the page count of the current document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int countPages() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // An Integer output argument; its value after the native call is the result. The same
        // pattern is used by the other Integer, Long and Boolean getters.
        Integer count = new Integer(0);
        int ret = Na_countPages(documentHandle, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return count.intValue();
    }

    /**
     * Close a PDF page that is loaded from the current PDF document.
     *
     * @param page A {@link PDFPage} object to be closed.
     * @throws PDFException if the document handle is invalid, the page is invalid or closing fails.
     */
    public void closePage(PDFPage page) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == page || 0 == page.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_closePage(page.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }

        // Removing the page from the cache and zeroing its handle happen only after the native
        // close succeeds. After a failed close the page stays cached.
        removePageFromHash(page);

        // With its handle set to 0, the page object fails the handle check in closePage and
        // deletePage with -9.
        page.setHandle(0);
    }

    /**
     * Get the password type used to open the PDF document.
     *
     * @return One of the {@code PASSWORDTYPE_XXXX} values.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getPasswordType() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nType = new Integer(0);
        int ret = Na_getPasswordType(documentHandle, nType);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nType.intValue();
    }

    /**
     * Get type of encryption used to encrypt the PDF document.
     *
     * @return One of the {@code ENCRYPTTYPE_XXXX} values.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getEncryptionType() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nType = new Integer(0);
        int ret = Na_getEncryptionType(documentHandle, nType);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nType.intValue();
    }

    /**
     * Get user permissions of current PDF document.
     *
     * @return A combination of {@code PERMISSION_XXXX} flags.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getUserPermissions() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nPermissions = new Integer(0);
        int ret = Na_getUserPermissions(documentHandle, nPermissions);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nPermissions.intValue();
    }

    /**
     * Get the default page display mode when first opening this document
     *
     * @return One of the {@code DISPLAYMODE_XXXX} values.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getDisplayMode() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nMode = new Integer(0);
        int ret = Na_getDisplayMode(documentHandle, nMode);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nMode.intValue();
    }

    /**
     * Get PDF version of current document.
     *
     * @return The PDF file version.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getFileVersion() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nFileVersion = new Integer(0);
        int ret = Na_getFileVersion(documentHandle, nFileVersion);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nFileVersion.intValue();
    }

    /**
     * Get the value of reading direction.
     *
     * @return {@link PDFDocument#READDIRECT_L2R} or {@link PDFDocument#READDIRECT_R2L}.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getReadingDirection() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nDirection = new Integer(0);
        int ret = Na_getReadingDirection(documentHandle, nDirection);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nDirection.intValue();
    }

    /**
     * Get the print scale value of the document.
     *
     * @return A {@link String} object specify current print scale value of the document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public String getPrintScale() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String strScale = Na_getPrintScale(documentHandle, ret);
        if (ret.intValue() != 0) {
            throw new PDFException(ret);
        }
        return strScale;
    }

    /**
     * Get the number of print copies value of the document.
     *
     * @return The print copies value of current document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getPrintCopies() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer nCopies = new Integer(0);
        int ret = Na_getPrintCopies(documentHandle, nCopies);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return nCopies.intValue();
    }

    /**
     * Get the name of the security handler filter for this document.
     *
     * @return A {@link String} object represents the current filter name.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public String getEncryptionFilter() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String strFilter = Na_getEncryptionFilter(documentHandle, ret);
        // A result of -14 is not an error; the string from the native call is returned as is.
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return strFilter;
    }

    /**
     * Get the encryption sub-filter for this document.
     *
     * @return A {@link String} object represents the current sub-filter.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public String getEncryptionSubFilter() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        String strSubFilter = Na_getEncryptionSubFilter(documentHandle, ret);
        // Same handling of -14 as getEncryptionFilter.
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return strSubFilter;
    }

    /**
     * Get a specified encryption parameter for current document.
     *
     * @param key: Parameter name.
     * @return A {@link String} object represents the parameter value.
     * @throws PDFException if the document handle is invalid, the key is empty or the call fails.
     */
    public String getEncryptionParam(String key) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A null key or one that is only whitespace is refused with -9 before the native call.
        if (null == key || key.trim().length() < 1) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Integer ret = new Integer(0);
        String strParam = Na_getEncryptionParam(documentHandle, key, ret);
        // A result of -14 returns the native string instead of throwing.
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return strParam;
    }

    /**
     * Get a set of encryption parameters for current document.
     *
     * @return A {@link EncryptionParams} object, or {@code null} if the document is not encrypted.
     * @throws PDFException if the document handle is invalid or the parameters could not be created.
     */
    public EncryptionParams getEncryptionParams() throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The type is read first. ENCRYPTTYPE_NOENCRYPT returns null without building any
        // parameters.
        Integer nType = new Integer(0);
        int ret = Na_getEncryptionType(documentHandle, nType);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        EncryptionParams param = null;
        if (nType.intValue() == PDFDocument.ENCRYPTTYPE_NOENCRYPT) {
            return param;
        }

        try {
            Class<?> clazz = EncryptionParams.class;
            // create(PDFDocument, int) is a static non-public factory on EncryptionParams, so null
            // is passed as the receiver. Any exception is printed and rethrown as
            // PDFException(-1).
            Method method = clazz.getDeclaredMethod("create", new Class[]{PDFDocument.class, int.class});
            method.setAccessible(true);
            param = (EncryptionParams) method.invoke(null, new Object[]{this, nType});
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        return param;
    }

    /**
     * Get the wrapper data of the document.
     *
     * @return The wrapper data, or {@code null} if it is not found.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public PDFWrapperData getWrapperData() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A fresh PDFWrapperData is handed to the native call to be filled in. A result of -14
        // discards it and returns null.
        PDFWrapperData wrapper = new PDFWrapperData();
        int ret = Na_getWrapperData(documentHandle, wrapper);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        return wrapper;
    }

    /**
     * Get the file offset from which the PDF document begins.
     *
     * @return The file offset from which the PDF document begins.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public long getWrapperOffset() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A result of -14 does not throw. The offset starts at 0 and is returned as the native
        // call left it.
        Long offset = new Long(0);
        int ret = Na_getWrapperOffset(documentHandle, offset);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        return offset;
    }

    /**
     * Determines whether the document is a wrapper document or not.
     *
     * @return {@code true} if the document is a wrapper document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public boolean isWrapper() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Boolean isWrapper = new Boolean(false);
        int ret = Na_isWrapper(documentHandle, isWrapper);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return isWrapper.booleanValue();
    }

    /**
     * Create an iterator over the bookmarks of the PDF document.
     *
     * @return A {@link PDFBookmarkIterator} object.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public PDFBookmarkIterator createBookmarkIterator() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long bookmarkHandle = new Long(0);
        int ret = Na_createBookmarkIterator(documentHandle, bookmarkHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return new PDFBookmarkIterator(this, bookmarkHandle);
    }

    /**
     * Get meta-data of PDF document.
     *
     * @return A {@link PDFMetadata} object.
     * @throws PDFException if the document handle is invalid.
     */
    public PDFMetadata getMetadata() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        return new PDFMetadata(this);
    }

    /**
     * Determine whether current document has been modified or not.
     *
     * @return {@code true} if the document has been modified
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public boolean isModified() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Boolean isModified = new Boolean(false);
        int ret = Na_isModified(documentHandle, isModified);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return isModified.booleanValue();
    }

    /**
     * Convert a page index to a page label.
     *
     * @param index: Zero-based PDF page index
     * @return page label of the page
     * @throws PDFException if the document handle is invalid, the index is negative or the call fails.
     */
    public String pageIndexToPageLabel(int index) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (index < 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // On a result of 0 or -14 the string from the native call is returned as is.
        Integer ret = new Integer(-1);
        String label = Na_pageIndexToPageLabel(documentHandle, index, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return label;
    }

    /**
     * Convert a page label to a page index.
     *
     * @param isCase: {@code true} will use case sensitive.
     * @param label:  String value need to converted.
     * @return zero-based page index corresponding to the given page label.
     * @throws PDFException if the document handle is invalid, the label is empty or the call fails.
     */
    public int pageLabelToPageIndex(boolean isCase, String label) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == label || label.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // index starts at -1, and a result of -14 does not throw. The caller gets -1 unless the
        // native call set the value.
        Integer index = new Integer(-1);
        int ret = Na_pageLabelToPageIndex(documentHandle, label, isCase, index);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return index.intValue();
    }

    /**
     * Return whether a particular named UI item is visible.
     *
     * @param uiItem: The requested uiItem
     * @return {@code true} for the requested item should be visible, {@code false} if not.
     * @throws PDFException if the document handle is invalid, the item is empty or the call fails.
     */
    public boolean getUIVisibility(String uiItem) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == uiItem || uiItem.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // uiVisible starts as false, and a result of -14 does not throw. The caller gets false
        // unless the native call set it.
        Boolean uiVisible = new Boolean(false);
        int ret = Na_getUIVisibility(documentHandle, uiItem, uiVisible);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return uiVisible.booleanValue();
    }

    /**
     * Return the area type of the given area item.
     *
     * @param areaItem: The requested area item
     * @return The area type.
     * @throws PDFException if the document handle is invalid, the item is empty or the call fails.
     */
    public int getAreaType(String areaItem) throws PDFException {
        // A closed document is reported here with -9, not with 9999 as in the other methods.
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (null == areaItem || areaItem.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // type starts at -1. With a result of -14 no exception is thrown and that starting value
        // is returned unless the native call set it.
        Integer type = new Integer(-1);
        int ret = Na_getAreaType(documentHandle, areaItem, type);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return type.intValue();
    }

    /**
     * Get the value of non full screen page mode of the PDFDocument.
     *
     * @return a integer that indicates which mode on leaving full screen mode
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int getNonFullScreenPageMode() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer mode = new Integer(-1);
        int ret = Na_getNonFullScreenPageMode(documentHandle, mode);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return mode.intValue();
    }

    /**
     * Load the embedded attachments of the PDFDocument.
     *
     * @return A {@link PDFAttachments} object for the attachments of current PDF document.
     * @throws PDFException if the document handle is invalid or loading fails.
     */
    public PDFAttachments loadAttachments() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long attachmentsHandle = new Long(0);
        int ret = Na_loadAttachments(documentHandle, attachmentsHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        // The attachments object is built from the native handle and then bound to this document.
        PDFAttachments attachments = new PDFAttachments(attachmentsHandle);
        attachments.setDocument(this);

        return attachments;
    }

    /**
     * Create a new PDF form object of PDFDocument. If a form object is already held, it is returned.
     *
     * @return A {@link PDFForm} object.
     * @throws PDFException if the document handle is invalid or creating fails.
     */
    public PDFForm createForm() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A held form is returned without a native call, so createForm and loadForm share one form
        // object.
        if (mForm != null) {
            return mForm;
        }

        Long formHandle = new Long(0);
        int ret = Na_createForm(documentHandle, formHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        Class<?> clazz = PDFForm.class;
        try {
            Method method = clazz.getDeclaredMethod("getForm", new Class[]{PDFDocument.class, long.class});
            method.setAccessible(true);
            // getForm is a static non-public factory on PDFForm. The receiver passed to invoke is
            // ignored for a static method. If reflection fails, the error is printed, mForm stays
            // null, and null is returned without an exception.
            mForm = (PDFForm) method.invoke(clazz, new Object[]{this, formHandle});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mForm;
    }

    /**
     * Load the form of current PDF document. If a form object is already held, it is returned.
     *
     * @return A {@link PDFForm} object, or {@code null} if there is no form.
     * @throws PDFException if the document handle is invalid or loading fails.
     */
    public PDFForm loadForm() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (mForm != null) {
            return mForm;
        }

        Long formHandle = new Long(0);
        int ret = Na_loadForm(documentHandle, formHandle);
        // -14 is checked before other errors. It returns null and leaves mForm unset, so a later
        // call asks the native side again.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        if (ret != 0) {
            throw new PDFException(ret);
        }

        Class<?> clazz = PDFForm.class;
        try {
            Method method = clazz.getDeclaredMethod("getForm", new Class[]{PDFDocument.class, long.class});
            method.setAccessible(true);
            // Same reflective factory as createForm; a failure leaves mForm null.
            mForm = (PDFForm) method.invoke(clazz, new Object[]{this, formHandle});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mForm;
    }

    /**
     * Check if the document has a form.
     *
     * @return {@code true} if the document has a form.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public boolean hasForm() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Boolean hasForm = new Boolean(false);
        int ret = Na_hasForm(documentHandle, hasForm);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return hasForm.booleanValue();
    }

    /**
     * Release the form object held by this document.
     *
     * @throws PDFException if the document handle is invalid, no form is held, or releasing fails.
     */
    public void releaseForm() throws PDFException {
        // With no held form this throws 9999, the same code used for a closed document.
        if (documentHandle == 0 || mForm == null) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The native release takes the form's own handle, not the document handle.
        int ret = Na_releaseForm(mForm.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }

        Class<?> clazz = PDFForm.class;
        try {
            // clear is non-public on PDFForm and is called through reflection. Its failures are
            // printed only.
            Method method = clazz.getDeclaredMethod("clear");
            method.setAccessible(true);

            try {
                method.invoke(mForm);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // mForm is nulled even if clear failed, so the next createForm or loadForm builds a new
        // form object.
        mForm = null;
    }

    /**
     * Start to import pages from a source document into the destination document.
     *
     * @param dstDoc     The destination document where pages imported to.
     * @param startIndex Destination insert position, zero-based.
     * @param srcDoc     The source document where pages from.
     * @param pageRanges Pairs of page range values, or {@code null} to import all pages.
     * @param layerName  The name of layer, or {@code null}.
     * @return A {@link Progress} object, or {@code null} if the index is negative or nothing is found.
     * @throws PDFException if the parameters are invalid or the call fails.
     */
    public static Progress startImportPages(PDFDocument dstDoc, int startIndex, PDFDocument srcDoc, int[] pageRanges,
                                            String layerName) throws PDFException {
        // The method is static and works on any pair of open documents. Both handles must be
        // nonzero.
        if (null == dstDoc || null == srcDoc || 0 == dstDoc.getHandle() || 0 == srcDoc.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The values come in pairs, so the length must be even and at least 2. For example, {0, 3}
        // and {0, 1, 5, 2} pass, while {} and {0, 1, 5} are refused with -9. null skips this
        // check.
        if (null != pageRanges) {
            if (pageRanges.length < 2 || pageRanges.length % 2 != 0) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
        }

        // A negative startIndex returns null only after the handle and range checks, so invalid
        // documents or ranges still throw.
        if (startIndex < 0) return null;

        Long progressHandle = new Long(0);
        int ret = 0;
        // A null layerName selects the plain import; any other value selects the layer-aware
        // import. pageRanges is passed on as given, including null.
        if (null == layerName) {
            ret = PDFDocument.Na_startImportPages(dstDoc.getHandle(), startIndex, srcDoc.getHandle(), pageRanges, progressHandle);
        } else {
            ret = PDFDocument.Na_startImportPagesWithLayers(dstDoc.getHandle(), startIndex, srcDoc.getHandle(), layerName, pageRanges, progressHandle);
        }
        // -14 yields null instead of a Progress; any other nonzero result throws.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        return new Progress(progressHandle);
    }

    /**
     * Start to save current PDF document to a file by given {@code flag} indicating how to save the file.
     *
     * @param file The file where to be saved.
     * @param flag One of the {@code SAVEFLAG_XXXX} flags.
     * @return A {@link Progress} object used to perform the save process.
     * @throws PDFException if the document handle is invalid, the parameters are invalid,
     *                      the file is in mode 1, or the call fails.
     */
    public Progress startSaveToFile(FileHandler file, int flag) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The flag is compared for equality, so only a single SAVEFLAG_XXXX value passes. An OR-ed
        // value such as SAVEFLAG_INCREMENTAL | SAVEFLAG_OBJECTSTREAM (1 | 8 = 9) is refused with
        // -9.
        if (flag != SAVEFLAG_NOORIGINAL && flag != SAVEFLAG_INCREMENTAL && flag != SAVEFLAG_OBJECTSTREAM
                && flag != SAVEFLAG_REMOVESECURITY && flag != SAVEFLAG_LINEARIZED) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A mode-1 handler is refused with -1. getFileMode returns -1 when the mode cannot be
        // read, and -1 passes this check.
        if (getFileMode(file) == FileHandler.FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        Long progressHandle = new Long(0);
        int ret = Na_startSaveToFile(documentHandle, file.getHandle(), flag, progressHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return new Progress(progressHandle);
    }

    /**
     * Save current document into a file with wrapper data.
     *
     * @param file            must specify a valid {@link FileHandler} object.
     * @param data            the wrapper data. For details, please see {@link PDFWrapperData}.
     * @param userPermissions Combination of {@code PERMISSION_XXXX} flags.
     * @param ownerPassword:  Owner password for output document.
     * @throws PDFException if the document handle is invalid, the file is invalid or in mode 1, or saving fails.
     */
    public void saveAsWrapperFile(FileHandler file, PDFWrapperData data, int userPermissions, String ownerPassword) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A mode-1 handler is refused with -1, and the -1 fallback from getFileMode passes.
        if (getFileMode(file) == FileHandler.FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        int ret = Na_saveAsWrapperFile(documentHandle, file.getHandle(), data, userPermissions, ownerPassword);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Takes the owner password as bytes and uses the _New native entry point. The handle, file and
     * mode checks are the same as in saveAsWrapperFile.
     */
    public void saveAsWrapper(FileHandler file, PDFWrapperData data, int userPermissions, byte[] ownerPassword) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == file || 0 == file.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (getFileMode(file) == FileHandler.FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        int ret = Na_saveAsWrapperFile_New(documentHandle, file.getHandle(), data, userPermissions, ownerPassword);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set the {@link PDFAction} object as a document-level action.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @param index:   The index of the action.
     * @param action:  A {@link PDFAction} object.
     * @return {@code false} if the index is negative or the action is not found, {@code true} otherwise.
     * @throws PDFException if the document handle is invalid, the parameters are invalid or the call fails.
     */
    public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The trigger must lie in TRIGGER_DOC_DO..TRIGGER_DOC_DP, that is 0 to 5. A null action is
        // refused before the index is looked at.
        if (null == action || trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A negative index returns false without a native call. A native result of -14 also gives
        // false.
        if (index < 0) return false;

        int ret = Na_setAction(documentHandle, trigger, index, action.getHandle());
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }

        return true;
    }

    /**
     * Insert a {@link PDFAction} object into the document-level action array with a given index.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @param index    The zero-based position where the action is to be inserted.
     * @param action   A {@link PDFAction} object.
     * @throws PDFException if the document handle is invalid, the parameters are invalid or the call fails.
     */
    public void insertAction(int trigger, int index, PDFAction action) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == action || trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The index is not checked here. Any value goes to the native call, and a nonzero result
        // throws.
        int ret = Na_insertAction(documentHandle, trigger, index, action.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Remove a document-level action from the document.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @param index    The index of the document-level action to be removed.
     * @return {@code true} if the action was removed; {@code false} if the index is negative or the action is not found.
     * @throws PDFException if the document handle is invalid, the trigger is invalid or the call fails.
     */
    public boolean removeAction(int trigger, int index) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A negative index returns false before the native call.
        if (index < 0) return false;

        int ret = Na_removeAction(documentHandle, trigger, index);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }
        return true;
    }

    /**
     * Remove all the document-level actions of the given trigger.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @return {@code true} if success; {@code false} if no action is found.
     * @throws PDFException if the document handle is invalid, the trigger is invalid or the call fails.
     */
    public boolean removeAllActions(int trigger) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // A native result of -14 gives false; other nonzero results throw.
        int ret = Na_removeAllActions(documentHandle, trigger);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }
        return true;
    }

    /**
     * Set whether a particular named UI item is visible.
     *
     * @param uiItem:    The requested uiItem
     * @param uiVisible: {@code true} for the requested item should be visible, false if not.
     * @throws PDFException if the document handle is invalid, the item is empty or the call fails.
     */
    public void setUIVisibility(String uiItem, boolean uiVisible) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == uiItem || uiItem.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setUIVisibility(documentHandle, uiItem, uiVisible);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set the value of non full screen page mode of the PDFDocument.
     *
     * @param mode: An integer that indicates which mode on leaving full screen mode.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public void setNonFullScreenPageMode(int mode) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_setNonFullScreenPageMode(documentHandle, mode);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }


    /**
     * Set the value of reading direction.
     *
     * @param direction: {@link PDFDocument#READDIRECT_L2R} or {@link PDFDocument#READDIRECT_R2L}.
     * @throws PDFException if the document handle is invalid, the direction is invalid or the call fails.
     */
    public void setReadingDirection(int direction) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only READDIRECT_L2R and READDIRECT_R2L, that is 0 and 1, are accepted.
        if (PDFDocument.READDIRECT_L2R != direction && PDFDocument.READDIRECT_R2L != direction) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int nRet = Na_setReadingDirection(documentHandle, direction);
        if (nRet != 0) {
            throw new PDFException(nRet);
        }
    }

    /**
     * Set the area type of the given area item.
     *
     * @param uiItem: the requested area item.
     * @param types:  the area type, from 0 to 4.
     * @throws PDFException if the document handle is invalid, any argument is invalid or the call fails.
     */
    public void setAreaType(String uiItem, int types) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // types must lie in 0 to 4 inclusive, and the item must not be blank.
        if (null == uiItem || uiItem.trim().length() == 0
                || types < 0 || types > 4) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int nRet = Na_setAreaType(documentHandle, uiItem, types);
        if (nRet != 0) {
            throw new PDFException(nRet);
        }
    }


    /**
     * Set the print scale value of the document.
     *
     * @param printScale: Print scale value of the document
     * @throws PDFException if the document handle is invalid, the value is empty or the call fails.
     */
    public void setPrintScale(String printScale) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == printScale || printScale.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int nRet = Na_setPrintScale(documentHandle, printScale);
        if (nRet != 0) {
            throw new PDFException(nRet);
        }
    }

    /**
     * Set the number of print copies value of the document.
     *
     * @param copies: Print copies of the document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public void setPrintCopies(int copies) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int nRet = Na_setPrintCopies(documentHandle, copies);
        if (nRet != 0) {
            throw new PDFException(nRet);
        }
    }

    /**
     * Get print ranges of the document.
     *
     * @return An integer array of the print ranges.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int[] getPrintRanges() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer ret = new Integer(0);
        int[] ranges = Na_getPrintRanges(documentHandle, ret);
        // A result of -14 returns whatever array the native call gave.
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return ranges;
    }

    /**
     * Set the print ranges of the document. The set ranges <br>
     * can be got through the {@link PDFDocument#getPrintRanges} function.
     *
     * @param pageRanges: Print ranges value of the document.
     * @throws PDFException if the document handle is invalid, {@code pageRanges} is {@code null} or empty, or the call fails.
     */
    public void setPrintRanges(int[] pageRanges) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only null and empty arrays are refused. Unlike startImportPages, no even-length rule is
        // applied here.
        if (null == pageRanges || pageRanges.length == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setPrintRanges(documentHandle, pageRanges);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }


    /**
     * Add a new PDF Page to the document at the given index.
     *
     * @param pageIndex The specified PDF page index of PDF document, zero-based.
     * @return A {@link PDFPage} object, which represents a PDF page which has been newly created.
     * @throws PDFException if the document handle is invalid or the call fails.
     * @see #getPage
     */
    public PDFPage createPage(int pageIndex) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long pageHandle = new Long(0);
        int ret = Na_createPage(documentHandle, pageIndex, pageHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        // Marks the next page object to be built as new. getPDFPageFromHandle clears the mark, and
        // the lock on mPages keeps another thread's page from taking it. pageIndex is not checked
        // here; the native call decides.
        synchronized (mPages) {
            isPageNewCreated = true;
            return getPDFPageFromHandle(pageIndex, pageHandle);
        }
    }

    /**
     * Delete a PDF page from the document.
     *
     * @param page: A {@link PDFPage} object that specifies the page to be deleted.
     * @throws PDFException if the document handle is invalid, the page is invalid or deleting fails.
     */
    public void deletePage(PDFPage page) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == page || 0 == page.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_deletePage(page.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }

        // As in closePage, the page leaves the cache and its handle is zeroed only after the
        // native delete succeeds.
        removePageFromHash(page);
        page.setHandle(0);
    }

    /**
     * Count the number of document-level actions of the given trigger.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @return Number of actions.
     * @throws PDFException if the document handle is invalid, the trigger is invalid or the call fails.
     */
    public int countActions(int trigger) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Integer count = new Integer(0);
        int ret = Na_countActions(documentHandle, trigger, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return count.intValue();
    }

    /**
     * Get a document-level action by trigger and index.
     *
     * @param trigger: One of the {@code TRIGGER_DOC_XXXX} values.
     * @param index:   The zero-based index.
     * @return A {@link PDFAction} object, or {@code null} if the index is negative or the action is not found.
     * @throws PDFException if the document handle is invalid, the trigger is invalid or the call fails.
     */
    public PDFAction getAction(int trigger, int index) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (index < 0) return null;

        Long actionHandle = new Long(0);
        int ret = Na_getAction(documentHandle, trigger, index, actionHandle);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        Class<?> clazz = PDFAction.class;
        PDFAction action = null;
        try {
            // getAction(long) is a static non-public factory on PDFAction. Reflection failures are
            // printed, and null is returned even after a successful native call.
            Method method = clazz.getDeclaredMethod("getAction", new Class[]{long.class});
            method.setAccessible(true);

            try {
                action = (PDFAction) method.invoke(null, new Object[]{actionHandle});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return action;
    }

    /**
     * Initiate JavaScript for PDF document.
     *
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public void initiateJavaScript() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_initiateJavaScript(documentHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Execute the JavaScript actions of the document for the given trigger.
     *
     * @param trigger One of the {@code TRIGGER_DOC_XXXX} values.
     * @return {@code true} if the actions were executed; {@code false} if nothing was found.
     * @throws PDFException if the document handle is invalid, the trigger is invalid or the call fails.
     */
    public boolean doJavaScriptAction(int trigger) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // -14 gives false, meaning nothing was run; other nonzero results throw.
        int ret = Na_doJavaScriptAction(documentHandle, trigger);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        } else if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }

        return true;
    }

    /**
     * Export the annotations of this PDF document to an FDF file.
     *
     * @param pdfPath The pdf file path.
     * @param fdfFile Must specify a valid {@link FileHandler} object. The FDF file storing the annotations exported.
     * @throws PDFException if the document handle is invalid, any argument is invalid,
     *                      the file is in mode 1, or exporting fails.
     */
    public void exportAnnotsToFDF(String pdfPath, FileHandler fdfFile) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The PDF path must not be null or whitespace only.
        if (null == pdfPath || pdfPath.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (null == fdfFile || 0 == fdfFile.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // As in startSaveToFile, mode 1 is refused and the -1 fallback passes.
        if (getFileMode(fdfFile) == FileHandler.FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        int ret = Na_exportAnnotsToFDF(documentHandle, pdfPath, fdfFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Import annotations from an FDF file into this PDF document.
     *
     * @param fdfFile Must specify a valid {@link FileHandler} object in mode 1.
     * @throws PDFException if the document handle is invalid, the file is invalid or not in mode 1, or importing fails.
     */
    public void importAnnotsFromFDF(FileHandler fdfFile) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == fdfFile || 0 == fdfFile.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Only a mode-1 handler is accepted here, the opposite of the save and export paths. The
        // -1 fallback from getFileMode is refused with -1.
        if (getFileMode(fdfFile) != FileHandler.FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        int ret = Na_importAnnotsFromFDF(documentHandle, fdfFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Get the number of signature fields contained in the current document.
     *
     * @return number of signature fields contained in the current document.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public int countSignatures() throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer count = new Integer(0);
        int ret = Na_countSignatures(documentHandle, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return count.intValue();
    }

    /**
     * Retrieve a {@link Signature} object based on given index.
     *
     * @param index the index of signature to be retrieved, index starts from 0 to [Count of signatures] - 1.
     * @return {@link Signature} object for the specified index, or {@code null} if it is not found or cannot be created.
     * @throws PDFException if the document handle is invalid or the call fails.
     */

    public Signature getSignature(int index) throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A negative index returns null without a native call. A native result of -14 also returns
        // null.
        if (index < 0) return null;

        Long sigHandle = new Long(0);
        int ret = Na_getSignature(documentHandle, index, sigHandle);
        if (ret != 0) {
            if (PDFException.ERRCODE_NOTFOUND == ret) {
                return null;
            } else {
                throw new PDFException(ret);
            }
        }

        // A successful call that yields a zero handle is reported as -1 rather than wrapped in a
        // Signature.
        if (0 == sigHandle.longValue()) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        Signature signature = null;

        Class<?> clazz = Signature.class;
        Class<?>[] args = new Class[]{PDFDocument.class, long.class};

        Constructor<?> constructor = null;
        try {
            // Signature's constructor (PDFDocument, long) is non-public and is called through
            // reflection. Any failure to find or call it is printed and gives null, not an
            // exception.
            constructor = clazz.getDeclaredConstructor(args);

            if (constructor == null) {
                return null;
            }

            constructor.setAccessible(true);
            Object[] arguments = new Object[]{this, sigHandle};
            try {
                signature = (Signature) constructor.newInstance(arguments);
                constructor.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return signature;
    }

    /**
     * Create a {@link LayerContext} object of current document.
     *
     * @param usType Specifies the state that the context will be created, from 0 to 3.
     * @return A {@link LayerContext} object.
     * @throws PDFException if the document handle is invalid, the type is invalid or the call fails.
     */
    public LayerContext createLayerContext(int usType) throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // usType must lie in 0 to 3 inclusive.
        if (usType < LayerContext.USAGETYPE_VIEW || usType > LayerContext.USAGETYPE_EXPORT) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Long layerContextHandle = new Long(0);
        int ret = Na_createLayerContext(documentHandle, usType, layerContextHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        LayerContext layerContext = null;
        Class<?> clazz = LayerContext.class;
        // LayerContext's constructor takes (long, PDFDocument), the reverse of Signature's order.
        // The argument array below must follow the same order.
        Class<?>[] args = new Class[]{long.class, PDFDocument.class};
        Constructor<?> constructor = null;
        try {
            constructor = clazz.getDeclaredConstructor(args);
            constructor.setAccessible(true);

            Object[] arguments = new Object[]{layerContextHandle, this};
            try {
                // Reflection failures are printed, and null is returned even though the native
                // context was created.
                layerContext = (LayerContext) constructor.newInstance(arguments);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            constructor.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return layerContext;
    }

    /**
     * Get root layer node of the document.
     *
     * @return A {@link LayerNode} object which represents the root layer node of the document,
     * or {@code null} if it is not found.
     * @throws PDFException if the document handle is invalid or the call fails.
     */
    public LayerNode enumLayers() throws PDFException {
        if (documentHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long nodeHandle = new Long(0);
        int ret = Na_enumLayers(documentHandle, nodeHandle);

        // -14 returns null before the general error check.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        LayerNode layerNode = null;
        Class<?> clazz = LayerNode.class;
        // LayerNode's constructor takes (long, boolean); the root node is built with true.
        Class<?>[] args = new Class[]{long.class, boolean.class};
        Constructor<?> constructor = null;
        try {
            constructor = clazz.getDeclaredConstructor(args);
            constructor.setAccessible(true);

            Object[] arguments = new Object[]{nodeHandle, true};
            try {
                layerNode = (LayerNode) constructor.newInstance(arguments);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            constructor.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return layerNode;
    }

    /**
     * Register a customized security handler for the given filter name.
     *
     * @param filter          the filter name the {@link SecurityHandler} will be used for.
     * @param securityHandler A {@link SecurityHandler} to handle customized security.
     * @throws PDFException if the filter is empty, the handler is null, or the call fails.
     */
    public static void registerSecurityHandler(String filter, SecurityHandler securityHandler) throws PDFException {
        // The method is static and not tied to any document. The filter must not be blank, and the
        // handler must not be null.
        if (null == filter || filter.trim().length() == 0 || null == securityHandler) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_registerSecurityHandler(filter, securityHandler);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Remove the security handler registered for the given filter name.
     *
     * @param filter: the filter name of the {@link SecurityHandler}.
     * @throws PDFException if the filter is null or the call fails.
     */
    public static void unregisterSecurityHandler(String filter) throws PDFException {
        // Only null is refused. A blank filter is passed to the native call.
        if (null == filter) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_unregisterSecurityHandler(filter);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Register certificate handler to provide callback methods for certificate security.
     *
     * @param certificateHandler: The certificate handler.
     * @throws PDFException if the handler is null or the call fails.
     */
    public static void setCertificateHandler(CertificateHandler certificateHandler) throws PDFException {
        // The method is static, so the handler is registered without any document.
        if (null == certificateHandler) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setCertificateHandler(certificateHandler);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Register Zaltero DRM callback methods.
     *
     * @param zalteroDRMHandler Zaltero DRM callback handler. For details, please see {@link  ZalteroDRMHandler}.
     * @throws PDFException if the handler is null or the call fails.
     */
    public static void setZalteroDRMHandler(ZalteroDRMHandler zalteroDRMHandler) throws PDFException {
        // The method is static, so the handler is registered without any document.
        if (null == zalteroDRMHandler) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setZalteroDRMHandler(zalteroDRMHandler);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Start to encrypt the document with the specified encryption parameters. Call {@link Progress#continueProgress}
     * to continue the encryption.
     *
     * @param params        A {@link EncryptionParams} object specifying the encryption.
     * @param encryptedFile A {@link FileHandler} object to write to
     * @param flag          {@link #SAVEFLAG_INCREMENTAL}, {@link #SAVEFLAG_NOORIGINAL} or {@link #SAVEFLAG_OBJECTSTREAM}.
     * @return A {@link Progress} object for the encryption.
     * @throws PDFException if the document handle is invalid, the parameters are invalid,
     *                      the file is in mode 1, or the call fails.
     */
    public Progress startEncryption(EncryptionParams params, FileHandler encryptedFile, int flag) throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Parameters of type ENCRYPTTYPE_NOENCRYPT ask for no encryption, so they are refused
        // before any native work.
        if (null == params || params.getType() == ENCRYPTTYPE_NOENCRYPT || null == encryptedFile || 0 == encryptedFile.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The flag is compared for equality, so exactly one value is allowed: 1, 2 or 8. A
        // combination such as 3 is refused with -9. SAVEFLAG_REMOVESECURITY and
        // SAVEFLAG_LINEARIZED are refused here, although startSaveToFile accepts them.
        if (flag != SAVEFLAG_NOORIGINAL && flag != SAVEFLAG_INCREMENTAL && flag != SAVEFLAG_OBJECTSTREAM) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Class<?> clazz = EncryptionParams.class;
        Integer ret = new Integer(0);
        try {
            // checkEncryptionParams is non-public on EncryptionParams, so it is looked up by name
            // and called through reflection. Its Integer result is kept in ret and is tested after
            // the DRM block. Failing to find or call the method is reported as PDFException(-1).
            Method method = clazz.getDeclaredMethod("checkEncryptionParams");
            method.setAccessible(true);
            ret = (Integer) method.invoke(params);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        // When the type is ENCRYPTTYPE_FOXITDRM, each key/value pair in the private drmParamMap
        // field of ZalteroDRMEncryptionParams is passed to the native document one at a time before
        // encryption starts. A null map sends nothing. The cast assumes that params is a
        // ZalteroDRMEncryptionParams whenever its type says so. Any reflection failure becomes
        // PDFException(-1).
        if (ENCRYPTTYPE_FOXITDRM == params.getType()) {
            Class<?> clazzDRM = ZalteroDRMEncryptionParams.class;
            try {
                Field field = clazzDRM.getDeclaredField("drmParamMap");
                field.setAccessible(true);
                HashMap<String, String> drmParamMap = (HashMap<String, String>) field.get(params);
                if (drmParamMap != null) {
                    Set<Map.Entry<String, String>> entrySet = drmParamMap.entrySet();
                    Iterator<Map.Entry<String, String>> it = entrySet.iterator();
                    Map.Entry<String, String> entry;
                    while (it.hasNext()) {
                        entry = it.next();
                        if (ret.intValue() == 0) ret = Na_setZalteroDRMEncryptionParamValue(documentHandle, entry.getKey(), entry.getValue());
                    }
                }
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new PDFException(PDFException.ERRCODE_ERROR);
            }
        }

        if (ret.intValue() != 0) {
            throw new PDFException(ret);
        }

        // The file mode is checked only after the DRM values have been sent to the native
        // document. A mode-1 handler is therefore refused after those values are already passed
        // on.
        if (FileHandler.FILEMODE_READONLY == getFileMode(encryptedFile)) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        Long encryptProgress = new Long(0);
        ret = this.Na_startEncryption(documentHandle, params, encryptedFile.getHandle(), flag, encryptProgress);
        if (ret.intValue() != 0) {
            throw new PDFException(ret);
        }

        return new Progress(encryptProgress);
    }

    /**
     * The native entry points return 0 on success, and any other value is passed to PDFException.
     * Results come back through boxed Long, Integer or Boolean arguments.
     */
    protected native int Na_createPage(long documentHandle, int pageIndex,
                                       Long pageHandle);

    protected native int Na_deletePage(long pageHandle);

    protected native int Na_close(long documentHandle);

    protected native int Na_getFileVersion(long documentHandle, Integer fileVersion);

    protected native int Na_getReadingDirection(long documentHandle, Integer direction);

    protected native int Na_setReadingDirection(long documentHandle, int direction);

    protected native String Na_getPrintScale(long documentHandle, Integer ret);

    protected native int Na_setPrintScale(long documentHandle, String printScale);

    protected native int Na_getPrintCopies(long documentHandle, Integer copies);

    protected native int Na_setPrintCopies(long documentHandle, int copies);

    protected native int[] Na_getPrintRanges(long documentHandle, Integer ret);

    protected native int Na_setPrintRanges(long documentHandle, int[] pageRanges);

    protected native int Na_getWrapperData(long documentHandle, PDFWrapperData wrapper);

    protected native int Na_getWrapperOffset(long documentHandle, Long offset);

    protected native int Na_isWrapper(long documentHandle, Boolean isWrapper);

    protected native int Na_isModified(long documentHandle, Boolean isModified);

    protected native String Na_pageIndexToPageLabel(long documentHandle, int index, Integer ret);

    protected native int Na_pageLabelToPageIndex(long documentHandle, String label, boolean isCase, Integer index);

    protected native int Na_getPage(long documentHandle, int pageIndex, Long pageHandle);

    protected native int Na_closePage(long pageHandle);

    protected native int Na_getUIVisibility(long documentHandle, String uiItem, Boolean uiVisible);

    protected native int Na_setUIVisibility(long documentHandle, String uiItem, boolean uiVisible);

    protected native int Na_getAreaType(long documentHandle, String areaItem, Integer type);

    protected native int Na_setAreaType(long documentHandle, String uiItem, int types);

    protected native int Na_getNonFullScreenPageMode(long documentHandle, Integer mode);

    protected native int Na_setNonFullScreenPageMode(long documentHandle, int mode);

    protected native int Na_createBookmarkIterator(long documentHandle, Long bookmarkHandle);

    protected native int Na_getPasswordType(long documentHandle, Integer nType);

    protected native int Na_countActions(long documentHandle, int trigger, Integer count);

    protected native int Na_getAction(long documentHandle, int trigger, int index, Long actionHandle);

    protected native int Na_getEncryptionType(long documentHandle, Integer nType);

    protected native int Na_getUserPermissions(long documentHandle, Integer nPermissions);

    protected native String Na_getEncryptionFilter(long documentHandle, Integer ret);

    protected native String Na_getEncryptionSubFilter(long documentHandle, Integer ret);

    protected native String Na_getEncryptionParam(long documentHandle, String key, Integer ret);

    protected native int Na_getDisplayMode(long documentHandle, Integer nMode);

    protected native int Na_countPages(long documentHandle, Integer count);

    protected native int Na_loadAttachments(long documentHandle, Long attachmentsHandle);

    protected native int Na_createForm(long documentHandle, Long formHandle);

    protected native int Na_loadForm(long documentHandle, Long formHandle);

    protected native int Na_hasForm(long documentHandle, Boolean hasForm);

    protected native int Na_releaseForm(long formHandle);

    protected native int Na_getCatalog(long documentHandle, Long catalogHandle);

    protected native int Na_getInfoDict(long documentHandle, Long infoDictHandle);

    protected native int Na_getEncryptDict(long documentHandle, Long encryptDictHandle);

    protected static native int Na_open(long fileHandle, byte[] password, Long documentHandle);

    protected static native int Na_openWithFlag(long fileHandle, byte[] password, int flag, Long documentHandle);

    protected static native int Na_reopen(long documentHandle, long fileHandle, byte[] password);

    protected static native int Na_create(Long documentHandle);

    protected static native int Na_startImportPages(long dstDocHandle, int startIndex, long srcDocHandle,
                                                    int[] pageRanges, Long progressHandle);

    protected static native int Na_startImportPagesWithLayers(long dstDocHandle, int startIndex, long srcDocHandle,
                                                              String layerName, int[] pageRanges, Long progressHandle);

    protected native int Na_startSaveToFile(long documentHandle, long fileHandle, int flag,
                                            Long progressHandle);

    protected native int Na_saveAsWrapperFile(long documentHandle, long fileHandle, PDFWrapperData data,
                                              int userPermissions, String ownerPassword);

    protected native int Na_setAction(long documentHandle, int trigger, int index, long actionHandle);

    protected native int Na_insertAction(long documentHandle, int trigger, int index, long actionHandle);

    protected native int Na_removeAction(long documentHandle, int trigger, int index);

    protected native int Na_removeAllActions(long documentHandle, int trigger);

    protected native int Na_initiateJavaScript(long documentHandle);

    protected native int Na_doJavaScriptAction(long documentHandle, int trigger);

    protected native int Na_exportAnnotsToFDF(long documentHandle, String pdfPath, long fdfFileHandle);

    protected native int Na_importAnnotsFromFDF(long documentHandle, long fdfFileHandle);

    protected native int Na_countSignatures(long documentHandle, Integer count);

    protected native int Na_getSignature(long documentHandle, int index, Long sigHandle);

    private native int Na_createLayerContext(long documentHandle, int usType, Long lcHandle);

    private native int Na_enumLayers(long documentHandle, Long nodeHandle);

    private static native int Na_registerSecurityHandler(String filter, SecurityHandler securityHandler);

    private static native int Na_unregisterSecurityHandler(String filter);

    private static native int Na_setCertificateHandler(CertificateHandler certificateHandler);

    private static native int Na_setZalteroDRMHandler(ZalteroDRMHandler zalteroDRMHandler);

    private native int Na_startEncryption(long documentHandle, EncryptionParams params,
                                          long encryptedFileHandle, int flag,
                                          Long progressHandle);

    private native int Na_setZalteroDRMEncryptionParamValue(long documentHandle, String key, String value);

    protected native int Na_saveAsWrapperFile_New(long documentHandle, long fileHandle, PDFWrapperData data,
                                                  int userPermissions, byte[] ownerPassword);

    /**
     * A plain holder. getWrapperData returns a native-filled instance, and saveAsWrapperFile and
     * saveAsWrapper pass one to the native side. Fields default to 0 and null.
     */
    public static class PDFWrapperData {
        /**
         * Version of pdf wrapper data.
         */
        public int version = 0;
        /**
         * Type of pdf wrapper data.
         */
        public String type = null;
        /**
         * Application ID.
         */
        public String appID = null;
        /**
         * URI of pdf wrapper data.
         */
        public String uri = null;
        /**
         * Description of pdf wrapper data.
         */
        public String description = null;
    }
}
