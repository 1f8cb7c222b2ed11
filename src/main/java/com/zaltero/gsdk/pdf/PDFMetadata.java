package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * <P>
 * PDFMetadata contains metadata information of the document.
 * 
 */
public class PDFMetadata {
	
	// Status codes: 0 success, -14 data not found, -9 invalid parameter, 9999 invalid handle.
	/**
	 * <P>
	 * Constructs a PDFMetadata object.
	 * 
	 * @param doc The input PDF Document object. It must be valid.
	 */	
	protected PDFMetadata(PDFDocument doc) {
		// Only the document is stored. Its handle is read again on every call, so the metadata
		// follows the document's current handle.
		mdoc = doc;
	}

	/**
	 * <P>
	 * Gets meta data as string object.
	 * 
	 * @param key Meta data name. It must not be null or empty, 
	 *            otherwise <code>e_errParam</code> is thrown. See "Error Codes" in PDFException.
	 * @return If succeeds, return the text string; otherwise, null.
	 * @throws PDFException if an error occurred while this function was executing.
	 *                      Please refer to Error Codes in PDFException.	
	 */	
	public String getString(String key) throws PDFException {
		if (mdoc == null || mdoc.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// trim() is used, so a key of only spaces is rejected with -9 just like an empty key.
		if (key == null || key.trim().length() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		Integer ret = new Integer(0);
		// The native call returns the string and reports its status through ret. The string is
		// used only when the status is 0.
		String data = Na_getString(mdoc.getHandle(), key, ret);
		if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		// -14 means the key has no value, and the method returns null.
		if (ret.intValue() == PDFException.ERRCODE_NOTFOUND)
			return null;
		
		return data;
	}
	
	/**
	 * <P>
	 * Gets meta data time object, time format is defined in the library, user can get the date part or the time part. 
	 * 
	 * @param key Meta data name. It must not be null or empty, 
	 *            otherwise <code>e_errParam</code> is thrown. See "Error Codes" in PDFException.
	 * @return If succeeds, return a date time object; if the data is not found, null.
	 * @throws PDFException if an error occurred while this function was executing.
	 *                      Please refer to Error Codes in PDFException.	
	 */	
	public DateTime getDateTime(String key) throws PDFException {
		if (mdoc == null)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (key == null || key.trim().length() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// Filled by the native call; it is returned only when the status is 0.
		DateTime date = new DateTime();
		int ret = Na_getDateTime(mdoc.getHandle(), key, date);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		// A missing key gives null rather than an empty DateTime.
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;
		
		return date;
	}
	
	/**
	 * <P>
	 * Sets meta data as string object.
	 * 
	 * @param key Meta data name. It must not be null or empty, 
	 *            otherwise <code>e_errParam</code> is thrown. See "Error Codes" in PDFException.
	 * @param value Meta data info which is a text string.
	 * @throws PDFException if an error occurred while this function was executing.
	 *                      Please refer to Error Codes in PDFException.	
	 */		
	public void setString(String key, String value) throws PDFException {
		if (mdoc == null)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A null value is rejected, but an empty string passes on to the native call.
		if (key == null || key.trim().length() == 0 || value == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_setString(mdoc.getHandle(), key, value);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Sets meta data time object, time format is defined in the library, user can set the date part or the time part.  
	 * 
	 * @param key Meta data name. It must not be null or empty, 
	 *            otherwise <code>e_errParam</code> is thrown. See "Error Codes" in PDFException.
	 * @param date a dateTime object which can initialize by system dateTime.
	 * @throws PDFException if an error occurred while this function was executing.
	 *                      Please refer to Error Codes in PDFException.	
	 */		
	public void setDateTime(String key, DateTime date) throws PDFException {
		if (mdoc == null)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A null key, a blank key or a null date is rejected with -9 before any native call.
		if (key == null || key.trim().length() == 0 || date == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_setDateTime(mdoc.getHandle(), key, date);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	protected native String Na_getString(long handle, String key, Integer ret);
	
	protected native int Na_getDateTime(long handle, String key, DateTime date);
	
	protected native int Na_setString(long handle, String key, String value);
	
	protected native int Na_setDateTime(long handle, String key, DateTime date);
	
	
	private PDFDocument mdoc = null;
}
