package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * URI Action Class.
 * It is a subclass of PDFAction.
 * You can get URL of this action, and so on.
 */
public class PDFURIAction extends PDFAction {
	/**
	 * Constructor.
	 * 
	 * @param handle Handle of the action.
	 */
	protected PDFURIAction(long handle) {
		super(handle);
		actionType = TYPE_URI;
	}

	/**
	 * Get URL of URI Action.
	 * 
	 * @return Returns URL associated with this action, or an empty string if there is none.
	 * 
	 * @throws PDFException If current object is dismissed or the native call fails.
	 */
	public String getURL() throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Boxed status written by the native call. It is checked before the URL is used.
		Integer ret = new Integer(0);
		String url = Na_getURL(dataHandle, ret);
		
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		// A null URL from the native side becomes an empty string, so callers never receive null.
		if(url == null) {
			return "";
		}
		
		return url;
	}
	
	/**
	 * Set URL for URI Action.
	 * 
	 * @param url [in] URL to be set to action.
	 * 
	 * @throws PDFException If current object is dismissed, \a url is null or the native call fails.
	 */
	public void setURL(String url) throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Only null is rejected. An empty string is passed through to the native call.
		if(url == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setURL(dataHandle, url);
		
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get whether map mouse position in URI action.
	 * 
	 * @return Returns true if map mouse position in URI action. Otherwise, Returns false.
	 * 
	 * @throws PDFException If current object is dismissed.
	 */
	public boolean isMapMousePos() throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A nonzero native status is thrown; otherwise the holder carries the flag.
		Boolean isMapMousePos = new Boolean(false);
		int ret = Na_isMapPosition(dataHandle, isMapMousePos);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		return isMapMousePos;
	}
	
	/**
	 * Set to whether to map mouse position in URI action.
	 * 
	 * @param isMapMousePos [in] If true, map mouse position in URI action, or false.
	 * 
	 * @throws PDFException If the action object is dismissed.
	 */
	public void setMapMousePos(boolean isMapMousePos) throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setMapPosition(dataHandle, isMapMousePos);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native String Na_getURL(long handle, Integer ret);
	protected native int Na_setURL(long handle, String url);
	
	protected native int Na_isMapPosition(long handle, Boolean isMapMousePos);
	protected native int Na_setMapPosition(long handle, boolean isMapMousePos);
}
