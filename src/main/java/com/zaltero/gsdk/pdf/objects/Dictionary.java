package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * A PDF dictionary tied to a document. Any access needs both its own handle and the document
 * handle to be non-zero, otherwise it throws 9999.
 */
public class Dictionary extends PDFObject
{
	protected Dictionary(PDFDocument doc, long handle) {
		super(doc, handle);
	}

	/**
	 * Create a empty dictonary in the document
	 * @param doc The document instance.
	 * @return The instance of Dictionary.
	 * @throws PDFException
	 * <ul>
	 * <li>-9		doc is null or doc handle is 0
	 * </ul>
	 */
	public static Dictionary create(PDFDocument doc) throws PDFException
	{
		// A null or zero-handle document is reported as -9 here. The instance methods report the
		// same state as 9999.
		if(doc == null || doc.getHandle() == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0L);
		int ret = Na_create(doc.getHandle(), handle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return new Dictionary(doc, handle);
	}
	/**
	 * Set element in dictionary at an integer key
	 * @param key The keyword name
	 * @param number The integer value of the element to be set. 
	 * @throws PDFException
	 * <ul>
	 * <li>-9		key is null or zero length.
	 * <li>9999		this Dictionary instance or doc handle is invalid
	 * </ul>
	 */
	public void setAtInteger(String key, int number) throws PDFException
	{
		if(mObjHandle==0L||mDocument==null||mDocument.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The key is checked after trimming, so "   " is rejected with -9 like an empty key. The
		// untrimmed string is what gets passed on.
		if(key==null || key.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setAtInteger(mDocument.getHandle(), mObjHandle, key, number);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	/**
	 * Get element in dictionary at an integer value for a specified key word
	 * @param key  The key word of the element.
	 * @return The integer value of the element.
	 * @throws PDFException
	 * <ul>
	 * <li>-9		key is null or zero length.
	 * <li>9999		this Dictionary instance or doc handle is invalid
	 * </ul>
	 */
	public int getInteger(String key) throws PDFException
	{
		if(mObjHandle==0L||mDocument==null||mDocument.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(key==null || key.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// This holder is filled by the native call and returned only when the status is 0.
		Integer number = new Integer(0);
		int ret = Na_getInteger(mDocument.getHandle(), mObjHandle, key, number);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return number;
	}
	
	protected native int Na_getInteger(long docHandle, long dictHandle, String key, Integer number);
	protected native int Na_setAtInteger(long docHandle, long dictHandle, String key, int number);
	
	protected static native int Na_create(long docHandle, Long handle);
}
