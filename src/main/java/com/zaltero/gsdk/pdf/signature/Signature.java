package com.zaltero.gsdk.pdf.signature;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;

/**
 * This class represents a PDF Signature, each Signature stands for a signature field in PDF document.
 *
 *<pre></pre>
 * The visual appearance of the Signature can be set by using method setAppearanceFlags(long apFlags),
 * which takes a combination of the APPEARANCE_* flags.
 */
public class Signature {
    /**
     * Unknown state. This Signature isn't created by user or recognized as a valid signature type.
     */
    public static final int STATE_UNKNOWN = 0;

    /**
     * Unsigned state. This signature field has not been assigned a signature value.
     */
    public static final int STATE_UNSIGNED = 1;

    /**
     * This state indicates that the signature field is associated with a signature dictionary,
     * and the signature value can be successfully calculated and verified.
     */    
    public static final int STATE_VALID = 2;

    /**
     * This state indicates that the signature field is associated with a signature dictionary,
     * and the signature value cannot be successfully calculated and verified.
     */    
    public static final int STATE_INVALID = 3;
    
    
    /**
     * Bitwise flag for appearance: sign zaltero flag.
     */    
    public static final int APPEARANCE_FOXITFLAG = 0x00000001;         
    
    /**
     * Bitwise flag for appearance: sign label.
     */    
    public static final int APPEARANCE_LABEL = 0x00000002;             
    
    /**
     * Bitwise flag for appearance: sign reason.
     */    
    public static final int APPEARANCE_REASON = 0x00000004;         
    
    /**
     * Bitwise flag for appearance: sign date.
     */    
    public static final int APPEARANCE_DATE = 0x00000008;           
    
    /**
     * Bitwise flag for appearance: sign DN.
     */    
    public static final int APPEARANCE_DN = 0x00000010;   
    
    /**
     * Bitwise flag for appearance: sign location.
     */    
    public static final int APPEARANCE_LOCATION = 0x00000020;           
    
    /**
     * Bitwise flag for appearance: sign name.
     */    
    public static final int APPEARANCE_NAME = 0x00000040;         
    
    /**
     * Bitwise flag for appearance: sign image.
     */    
    public static final int APPEARANCE_IMAGE = 0x00000080;          
    
    /**
     * Bitwise flag for appearance: sign text.
     */    
    public static final int APPEARANCE_TEXT = 0x00000100;               



    /**
     * Keys for the native accessors, each naming one field of the signature. KEY_APFLAG and
     * KEY_ANNOTFLAG are used only with the flag calls; the others are used only with the string
     * calls.
     */
    private static final String KEY_FILTER = "filter";
    private static final String KEY_SUBFILTER = "subFilter";
    private static final String KEY_SIGNER = "signer";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_REASON = "reason";
    private static final String KEY_CONTACTINFO = "contactInfo";
    private static final String KEY_DN = "dn";
    private static final String KEY_APFLAG = "apFlag";
    private static final String KEY_ANNOTFLAG = "annotFlag";
    private static final String KEY_TEXT = "text";
    
    private PDFDocument mDocument = null;
    /**
     * 0 means no native signature. Every method that reaches native code checks this first and
     * throws 9999, so a zero handle never gets to the native side.
     */
    private long mHandle = 0;
    
    private KeyStoreInfo ksInfo = null;
    private TSAClient tsa=null;
    
    /**
     * Both values are stored without checks. A zero handle is accepted here and rejected later by
     * each call that needs it.
     */
    protected Signature(PDFDocument doc, long handle) {
        mDocument = doc;
        mHandle = handle;
    }

    /** 
     * Get current Signature handle.
     * 
     *<pre></pre>
     * Note: This method is mainly used by the internal call of SDK.
     * 
     * @return Signature handle, or 0 if there is none.
     */
    public long getHandle() {
        return mHandle;
    }

    /** 
     * Set the key store (CA file) and password (which is used to sign).
     *
     *<pre></pre>
     * Note: Currently, only PKCS#12 is supported.
     * 
     * @param ksInfo   [in] Please refer to {@link KeyStoreInfo}.
     *
     * @exception PDFException Parameter error.
     */
    public void setKeyStoreInfo(KeyStoreInfo ksInfo)
            throws PDFException {
        // Only type "PKCS12" is accepted, compared case-sensitively, so "pkcs12" is rejected. A
        // null info or a null type also throws -9, the code this class raises for every rejected
        // argument.
        if (null == ksInfo || !KeyStoreInfo.TYPE_PKCS12.equals(ksInfo.getType())) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // The object is kept by reference, so later changes made through its setters are not
        // checked again.
        this.ksInfo = ksInfo;
    }

    public void setTSAClient(TSAClient tsa) {
        // Null is accepted and replaces any earlier client.
        this.tsa=tsa;
    }
    
    /**
     * Register the default SignatureHandler.
     * 
     * @exception PDFException If the registration fails.
     */
    public static void registerDefaultHandler()
            throws PDFException {
        // This is static and needs no signature handle. Any nonzero native code is rethrown
        // unchanged.
        int errCode = Na_registerDefaultHandler();
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Register a signature handler for handling specified signature.
     * @param filter
     *            Name of filter for the signature. It must not be empty or <code>null</code>.
     * @param subFilter
     *            Name of sub-filter for the signature.
     * @param handler
     *            Signature handler. Please refer to {@link SignatureHandler}
     *            
     * @exception PDFException If a parameter is invalid or the registration fails.
     */
    public static void registerHandler(String filter, String subFilter,
            SignatureHandler handler) throws PDFException {
        // The filter is trimmed only for this emptiness check, so "  " is rejected but " x " is
        // passed on untrimmed. subFilter may be null.
        if (filter == null || filter.trim().length() == 0 || handler == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int errCode = Na_registerHandler(filter, subFilter, handler);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /**
     * Get appearance flags, which represent the visual appearance of the Signature. 
     * Two or more flags can be used together.
     * 
     * @return A combination of the APPEARANCE_* flags.
     *  
     * @exception PDFException If the signature is invalid or the operation fails.
     */
    public long getAppearanceFlags() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // The native call is given this box for the result, which is read back after the call.
        // Errors come back only through the return code.
        Long out = new Long(0);
        int errCode = Na_getFlags(mHandle, KEY_APFLAG, out);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        // The Long is unboxed to the primitive return value.
        return out;
    }
    
    /**
     * Set appearance flags, which represent the visual appearance of the Signature. 
     * Two or more flags can be used together.
     *
     * @param apFlags
     * A combination of the APPEARANCE_* flags.
     *   
     * @exception PDFException If the signature is invalid or the operation fails.
     */
    public void setAppearanceFlags(long apFlags) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        
        // The value is passed unmasked, so bits outside the APPEARANCE_* set also reach native
        // code. For example, APPEARANCE_NAME | APPEARANCE_DATE = 0x40 | 0x08 = 0x48.
        int errCode = Na_setFlags(mHandle, KEY_APFLAG, apFlags);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        
    }

    /** 
     * Get the signature(field) image.
     * 
     * @return A signature image. Please refer {@link android.graphics.Bitmap}.
     * @exception PDFException If the signature is invalid or the operation fails.
     */
    public Bitmap getBitmap() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        // Here the error code comes back through out, not the return value. When out is nonzero,
        // the returned bitmap is discarded and the code is thrown.
        Bitmap bitmap = Na_getBitmap(mHandle, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return bitmap;
    }

    /** 
     * Set the signature(field) image.
     * 
     * @param bitmap
     *            Image to be set. Please refer to {@link android.graphics.Bitmap}.
     * @exception PDFException If the signature is invalid, the bitmap is null or the operation fails.
     */
    public void setBitmap(Bitmap bitmap) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null is rejected before the native call.
        if (null == bitmap) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int errCode = Na_setBitmap(mHandle, bitmap);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Set the signature(field) image.
     * 
     * @param img
     *            Image to be set. Please refer to {@link Image}.
     * @exception PDFException If the signature or the image is invalid, or the operation fails.
     */
    public void setImage(Image img) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        
        // An Image with a zero handle is rejected just like null, because only its handle is
        // passed on.
        if (null == img || 0 == img.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int errCode = Na_setImage(mHandle, img.getHandle());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get the contact information.
     * 
     *<pre></pre>
     * Note: contactInfo is defined by ISO 32000-1 12.8.3 signature dictionary.
     * 
     * @return Contact information.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getContactInfo() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        // This is the common string-read pattern: the error code comes back in out, and the string
        // is used only when out is 0.
        String str = Na_getString(mHandle, KEY_CONTACTINFO, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }
    
    /** 
     * Set the contact information.
     * 
     *<pre></pre>
     * Note: contactInfo is defined by ISO 32000-1 12.8.3 signature dictionary.
     * 
     * @param contactInfo
     *            Contact information.
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setContactInfo(String contactInfo) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == contactInfo) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Leading and trailing whitespace is trimmed before storing, so "  a b  " becomes "a b". A
        // blank string becomes "" and is still stored.
        int errCode = Na_setString(mHandle, KEY_CONTACTINFO, contactInfo.trim());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get the distinguished name of signing entity.
     * 
     * @return DN of signing entity.
     *<pre></pre>
     * Note: The distinguished name of signing entity is a formatted name string that identifies who signed the document.
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getDistinguishedName() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_DN, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }
    
    /** 
     * Set the distinguished name of signing entity.
     * 
     *<pre></pre>
     * Note: The distinguished name of signing entity is a formatted name string that identifies who signed the document.
     * 
     * @param dn            Distinguished name of signing entity.
     * 
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setDistinguishedName(String dn) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == dn) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Trimmed like contact info, so a whitespace-only DN is stored as "".
        int errCode = Na_setString(mHandle, KEY_DN, dn.trim());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get date and time of creation of a signature by signing entity.
     * 
     * @return Date time, or null if it is not available.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public DateTime getCreationDateTime() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A fresh DateTime is filled by the native call, so each call returns a new object.
        DateTime tm = new DateTime();
        int errCode = Na_getCreationDateTime(mHandle, tm);
        // Native code -14 is reported as null instead of an exception. Every other nonzero code is
        // thrown.
        if (PDFException.ERRCODE_NOTFOUND == errCode) {
            return null;
        }
        
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        return tm;
    }
    
    /** 
     * set date and time of creation of a signature by signing entity.
     * 
     * @param tm
     *           Date time.
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setCreationDateTime(DateTime tm) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null is rejected before the native call.
        if (null == tm) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int errCode = Na_setCreationDateTime(mHandle, tm);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }    
    
    /**
     * Set default length of signature contents.
     * 
     *<pre></pre>
     * Note: Values less than 8196 are raised to 8196.
     * 
     * @param contentsLen
     *            Default length of signature contents.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public void setDefaultContentsLength(long contentsLen) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The floor is applied here, before the native call. 4096 becomes 8196, 8196 stays as it
        // is, and 20000 is passed unchanged.
        if (contentsLen < 8196) {
            contentsLen = 8196;
        }
        int errCode = Na_setDefaultContentsLength(mHandle, contentsLen);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Get PDF document associated with current signature.
     * 
     * @return Document. Please refer {@link PDFDocument}
     */
    public PDFDocument getDocument() {
        // This needs no handle check and works even when the handle is 0. It returns exactly the
        // document given to the constructor, which may be null.
        return mDocument;
    }

    /** 
     * Get type of handler that must be used to validate the signature field.
     * 
     * @return Filter type of signature field.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getFilter() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_FILTER, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }

    /** 
     * Set the filter of signature, which can be used to specify signature handler for handling the signature.
     * 
     * @param filter            Filter of signature.
     * 
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setFilter(String filter) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == filter) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // The filter is trimmed like the other names.
        int errCode = Na_setString(mHandle, KEY_FILTER, filter.trim());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get annotation flags value.
     * 
     * @return Flags value.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public long getAnnotFlags() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long out = new Long(0);
        // The same flag call as getAppearanceFlags, but reading the annotation flags field.
        int errCode = Na_getFlags(mHandle, KEY_ANNOTFLAG, out);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        return out;
    }
    
    /** 
     * Set annotation flags value.
     * 
     * @param flags             Flags value.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public void setAnnotFlags(long flags) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The value is passed as given, without masking.
        int errCode = Na_setFlags(mHandle, KEY_ANNOTFLAG, flags);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get the location at signing time.
     * 
     * @return Location of signing time.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getLocation() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_LOCATION, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }    
    
    /** 
     * Set the location of signing time.
     * 
     * @param location          Location of signing time.
     * @exception PDFException  If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setLocation(String location) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == location) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Location is stored as given, without trimming, unlike signer, DN, filter, contact info
        // and text.
        int errCode = Na_setString(mHandle, KEY_LOCATION, location);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get the page index the signature appears on.
     * 
     * @return  If return -1, this signature may be not bound to a page.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public int getPageIndex() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The initial value is -1, which the doc comment reads as the signature not being bound to
        // a page.
        Integer out = new Integer(-1);
        int errCode = Na_getPageIndex(mHandle, out);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        return out;
    }

    /** 
     * Get reason.
     * 
     * @return Reason.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getReason() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_REASON, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }
    
    /** 
     * Set the reason of signing. The reason is usally like: "I approve this document", and so on.
     * 
     * @param reason            Reason.
     * @exception PDFException  If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setReason(String reason) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == reason) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Reason is stored as given, without trimming.
        int errCode = Na_setString(mHandle, KEY_REASON, reason);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get name of signer.
     * 
     * @return Signer name.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getSigner() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_SIGNER, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }

    /** 
     * Set the signer name of signing.
     * 
     * @param signer            Signer name.
     * 
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setSigner(String signer) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (null == signer) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // The signer name is trimmed before storing.
        int errCode = Na_setString(mHandle, KEY_SIGNER, signer.trim());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
    
    /** 
     * Get signature state.
     * 
     * @return State of Signature, one of the STATE_* constants.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public int getState() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The result is expected to be one of the STATE_* values, 0 to 3.
        Integer out = new Integer(0);
        int errCode = Na_getState(mHandle, out);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        return out;
    }
    
    /** 
     * Get signature subfilter.
     * 
     * @return Subfilter type.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public String getSubFilter() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_SUBFILTER, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }

    /** 
     * Set subfilter.
     * 
     * @param subfilter               Type of subfilter to be set.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public void setSubFilter(String subfilter) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Subfilter is stored as given, without trimming.
        int errCode = Na_setString(mHandle, KEY_SUBFILTER, subfilter);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Get the configured label.
     * 
     * @return Content of the Signature Label, which can be configured by {@link #setText(String)}.
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */     
    public String getText() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        String str = Na_getString(mHandle, KEY_TEXT, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return str;
    }
    
    /** 
     * Set label to be shown in signature appearance.
     * 
     * @param str Content of the Signature Label.
     * @exception PDFException If the signature is invalid, the parameter is null or the operation fails.
     */    
    public void setText(String str) throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        if (str == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Trimmed before storing, so getText returns the trimmed label.
        int errCode = Na_setString(mHandle, KEY_TEXT, str.trim());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }
 
    /** 
     * Get whether current signature is signed.
     * 
     * @return true for signed.
     * @exception PDFException If the signature is invalid or the operation fails.
     */    
    public boolean isSigned() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Integer out = new Integer(0);
        // The boolean is used only when out is 0. Otherwise the code in out is thrown.
        boolean signed = Na_isSigned(mHandle, out);
        if (out != 0) {
            throw new PDFException(out);
        }
        return signed;
    }
    
    /** 
     * Start signing the signature.
     * 
     *<pre></pre>
     * Note: The visual appearance of the signature field should be set before calling this method, 
     * usually via methods setAppearanceFlags(long apFlags), setBitmap(Bitmap bitmap), setImage(Image img)
     * and setText(String str).
     * 
     * @param signedFile
     *            The file where PDF document will be saved to.
     * @return Progress of this signing operation.
     * @exception PDFException If the signature or the file is invalid, or the operation fails.
     */    
    public Progress startSign(FileHandler signedFile) throws PDFException {
        Progress progress = null;        
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A handler with a zero handle is rejected just like null, because only its handle reaches
        // native code.
        if (null == signedFile || 0 == signedFile.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The native call reports the new progress handle through this box.
        Long signProgress = new Long(0);
        int errCode = Na_startSign(mHandle, signedFile.getHandle(), signProgress);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        // A zero progress handle counts as failure even when the native call returned 0.
        if (0 == signProgress) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        // Progress has no public constructor, so it is created through reflection.
        Class<Progress> clazz = Progress.class;        
        Constructor<Progress> constructor = null;
        // The lookup depends on Progress declaring a constructor that takes exactly one long. If
        // that constructor changes, signing fails at run time with -1.
        Class[] params = new Class[] {long.class};
        try{
            constructor = clazz.getDeclaredConstructor(params);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        if(constructor == null){
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        // Access is opened only around newInstance and closed again afterwards.
        constructor.setAccessible(true);
        // Reflection unboxes the Long to the long parameter.
        Object[] object = new Object[]{signProgress};
        try{
            progress = constructor.newInstance(object);
        }catch(Exception e){
            e.printStackTrace();
        }
        constructor.setAccessible(false);
        return progress;
    }
    
    /** 
     * Start verifying the signature.
     * 
     * @return Progress of this verifying operation.
     * @exception PDFException If the signature is invalid or the operation fails.
     */ 
    public Progress startVerify() throws PDFException {
        Progress progress = null;                    
        
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        Long verifyProgress = new Long(0);
        // The same handle check and reflective construction as in startSign. Both depend on the
        // (long) constructor of Progress.
        int errCode = Na_startVerify(mHandle, verifyProgress);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        // A zero progress handle counts as failure even on a 0 return code.
        if (0 == verifyProgress) {
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }

        // Progress has no public constructor, so it is created through reflection.
        Class<Progress> clazz = Progress.class;        
        Constructor<Progress> constructor = null;
        Class[] params = new Class[] {long.class};
        try{
            constructor = clazz.getDeclaredConstructor(params);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        if(constructor == null){
            throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        // Access is opened only around newInstance and closed again afterwards.
        constructor.setAccessible(true);
        Object[] object = new Object[]{verifyProgress};
        try{
            progress = constructor.newInstance(object);
        }catch(Exception e){
            e.printStackTrace();
        }
        constructor.setAccessible(false);
        return progress;
    } 

    /** 
     * Clear the signature value.
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */ 
    public void clear() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only native state changes; this object keeps its handle.
        int errCode = Na_clear(mHandle);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Initialize signature value (such as creation date/time).
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */ 
    public void initValue() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only native state changes; this object keeps its handle.
        int errCode = Na_initValue(mHandle);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Remove current signature.
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */ 
    public void remove() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // mHandle is not reset here, so later calls on this object still pass the zero-handle
        // check and reach native code.
        int errCode = Na_remove(mHandle);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Reset the appearance of the Signature after it is configured.
     * 
     * @exception PDFException If the signature is invalid or the operation fails.
     */ 
    public void resetAppearance() throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Call this after changing the appearance settings.
        int errCode = Na_resetAppearance(mHandle);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /** 
     * Draw signature (field) to a frame.
     * 
     * @param                     context Render Context to be draw on.
     * @param                     renderer Renderer to control how to do draw.
     * @exception PDFException If the signature, context or renderer is invalid, or drawing fails.
     */ 
    public void draw(RenderContext context, Renderer renderer)
            throws PDFException {
        if (0 == mHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The null checks come before getHandle(), so a null context or renderer yields -9 rather
        // than a NullPointerException. Zero handles are rejected too.
        if (null == context || null == renderer || 0 == context.getHandle()
                || 0 == renderer.getHandle()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int errCode = Na_draw(mHandle, context.getHandle(), renderer.getHandle());
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

    /**
     * Every native call returns 0 on success. Callers rethrow any nonzero value as a PDFException
     * carrying that code. The Na_get* calls that return an object report their code through the
     * out box instead.
     */
    protected static native int Na_registerDefaultHandler();
    protected static native int Na_registerHandler(String filter, String subFilter, SignatureHandler handler);
    protected native int Na_getFlags(long handle, String key, Long out);
    protected native int Na_setFlags(long handle, String key, long value);
    protected native Bitmap Na_getBitmap(long handle, Integer out);
    protected native int Na_setBitmap(long handle, Bitmap bitmap);
    protected native int Na_setImage(long handle, long img);  
    protected native String Na_getString(long handle, String key, Integer out);
    protected native int Na_setString(long handle, String key, String str);
    protected native int Na_getCreationDateTime(long handle, DateTime tm);
    protected native int Na_setCreationDateTime(long handle, DateTime tm);
    protected native int Na_setDefaultContentsLength(long handle, long value);
    protected native int Na_getPageIndex(long handle, Integer out);
    protected native int Na_getState(long handle, Integer out);
    protected native boolean Na_isSigned(long handle, Integer out);
    protected native int Na_startSign(long handle, long fileHandle, Long out);                
    protected native int Na_startVerify(long handle, Long out);                
    protected native int Na_clear(long handle);
    protected native int Na_initValue(long handle);                    
    protected native int Na_remove(long handle);
    protected native int Na_resetAppearance(long handle);                     
    protected native int Na_draw(long handle, long context, long renderer);

    /**
     * Holds the key store settings. Nothing here is validated; the type is checked only in
     * setKeyStoreInfo.
     */
    public static class KeyStoreInfo {
        /**
         * The constant of value "PKCS12", which is the type of key store.
         */
        public static final String TYPE_PKCS12 = "PKCS12";

        private String type = null;
        private String path = null;
        private byte[] password = null;
        
        /**
         * All three values are kept as given. The password array is stored by reference, not
         * copied.
         */
        public KeyStoreInfo(String type, String path, byte[] password) {
            this.type = type;
            this.path = path;
            this.password = password;
        }
        
        public String getType() {
            return type;
        }
        /**
         * Changing the type after setKeyStoreInfo bypasses that method's PKCS12 check.
         */
        public void setType(String type) {
            this.type = type;
        }
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
        /**
         * Returns the stored array itself, so changes to it by the caller change this object.
         */
        public byte[] getPassword() {
            return password;
        }
        public void setPassword(byte[] password) {
            this.password = password;
        }
    }
    
}
