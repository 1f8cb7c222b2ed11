/*
 * Exposes a rubber-stamp markup annotation through a native handle: reading and setting its icon
 * name, giving it image content, and rebuilding its appearance. Each method first rejects a zero
 * handle, then checks its arguments, calls a native routine, and turns a nonzero return code into
 * a PDFException.
 */
package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;

public class RubberStamp extends Markup {

	protected RubberStamp(long handle) {	
		super(handle); 
	}
	
    public String getIconName() throws PDFException {
    	if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// The native call reports its status through this Integer rather than as its return value.
    	// Only codes other than 0 and not-found are thrown.
    	Integer ret = new Integer(0);
    	String iconName = Na_GetIconName(mAnnotHandle, ret);
    	if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
    	
    	return iconName;
    }
    
    /**
     * These are the standard stamp names, but setIconName only checks that a name is not blank, so
     * other names also reach native code.
     */
    public static final String ICONNAME_APPROVED 			= "Approved";
    public static final String ICONNAME_ASIS				= "AsIs";
    public static final String ICONNAME_CONFIDENTIAL 		= "Confidential";
    public static final String ICONNAME_DEPARTMENTAL		= "Departmental";
    public static final String ICONNAME_DRAFT		 		= "Draft";
    public static final String ICONNAME_EXPERIMENTAL 		= "Experimental";
    public static final String ICONNAME_EXPIRED      		= "Expired";
    public static final String ICONNAME_FINAL	     		= "Final";
    public static final String ICONNAME_FORCOMMENT   		= "ForComment";
    public static final String ICONNAME_FORPUBLICRELEASE 	= "ForPublicRelease";
    public static final String ICONNAME_NOTAPPROVED  		= "NotApproved";
    public static final String ICONNAME_NOTFORPUBLICRELEASE = "NotForPublicRelease";
    public static final String ICONNAME_SOLD         		= "Sold";
    public static final String ICONNAME_TOPSECRET    		= "TopSecret";
    
    protected native int Na_setImage(long handle, long image, int bKeepOriginalSize); 
	protected native int Na_setBitmap(long handle, Bitmap bitmap);
	
    /* Condition of exception
     *  1.image parameter is invalid
     *  2.bKeepOriginalSize parameter is neither 0 nor 1
     */
    public void setImage(Image image,  int  bKeepOriginalSize) throws PDFException{
    	if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// bKeepOriginalSize must be 0 or 1. It is checked even though the Android bitmap path
    	// below never passes it on.
    	if (image == null || (bKeepOriginalSize != 0 && bKeepOriginalSize != 1)) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
    	int ret = 0;
    	// An Android-backed image is sent as its current frame's Bitmap, and any other image by
    	// its native handle, so each call runs exactly one of the two native setters.
    	if (image.isAndroidBitmap()) {
    		Bitmap bitmap = image.getCurrentFrameBitmap();
        	if (bitmap == null) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
        	
        	ret = Na_setBitmap(mAnnotHandle, bitmap);
		} else {
			if (image.getHandle() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			ret = Na_setImage(mAnnotHandle, image.getHandle(), bKeepOriginalSize);
		}
    	if ( ret!= 0) {
			throw new PDFException(ret);
		}
	}
    
    public void setIconName(String iconName) throws PDFException
    {
    	if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// Null, empty and whitespace-only names are rejected, since "  " trims to length 0. The
    	// name is passed on untrimmed.
    	if (iconName == null || iconName.trim().length() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
    	
    	int ret = Na_setIconName(mAnnotHandle, iconName);
		if (ret != 0)
			throw new PDFException(ret);
    }

    public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Unlike getIconName, this throws on any nonzero code, including not-found.
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
			throw new PDFException(ret);
	}
}
