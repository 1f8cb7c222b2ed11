package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * Every method rejects a zero handle with code 9999 before making any native call.
 */
public class Screen extends Annot {

	protected Screen(long handle)
	{
		super(handle);
	}

	/* Condition of exception
	 * 1. mkEntry parameter is invalid.
	 */
	public boolean hasMKEntry(int mkEntry) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only entries 0 through 10 are accepted, so -1 or 11 fail with -9.
		if( mkEntry < MKENTRY_ROTATION || mkEntry > MKENTRY_TEXTPOSITION )
			throw new PDFException(PDFException.ERRCODE_PARAM);
			
		// a distinct object, filled in by the native call
		Boolean hasEntry = new Boolean(false);
		int ret = Na_hasMKEntry(mAnnotHandle, mkEntry, hasEntry);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
		
		return hasEntry;
	}
	
	/* Condition of exception
	 * 1.mkEntry parameter is invalid.
	 */
	public boolean removeMKEntry(int mkEntry) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
   		if( mkEntry < MKENTRY_ROTATION || mkEntry > MKENTRY_TEXTPOSITION )
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
   		int ret = Na_removeMKEntry(mAnnotHandle, mkEntry);
		// A result of -14 is reported as false rather than thrown. Only a result of 0 gives true.
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		if (ret != 0)
			throw new PDFException(ret);

		return true;
	}
	
	/* Condition of exception
	 * 1. getMKRotation is failed.
	 */
	public int getMKRotation() throws PDFException
	{
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Created with new so it is a distinct object. The degree is read from it after the call,
		// and -14 is not treated as an error.
		Integer degree = new Integer(0);
		int ret = Na_getMKRotation(mAnnotHandle, degree);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
		return degree;
	}
	
	/*Condition of exception
	 * 1.degree parameter is invalid.
	 * 2.setMKRotation is failed.
	 */
	public void setMKRotation(int degree) throws PDFException 
	{
	 	
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only the remainder is checked. 180 passes and 45 fails, and -90 or 450 also pass, so
		// values are not limited to 0..270.
		if(degree % 90 != 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
			
		int ret = Na_setMKRotation(mAnnotHandle, degree);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/*Condition of exception
	 *1.the value of colorEntry parameter is invalid.
	 *2.getMKColor is failed.
	 */
	public long getMKColor(int colorEntry) throws PDFException {
		if (0 == mAnnotHandle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only entries 1 and 2 are valid. setMKColor applies the same check.
		if( colorEntry != MKENTRY_BORDERCOLOR && colorEntry != MKENTRY_BACKGROUNDCOLOR)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		Long color = new Long(0L);
		int ret = Na_getMKColor(mAnnotHandle, colorEntry, color);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return color;
	}

	/*Condition of exception
	 * 1.the value of colorEntry parameter is invalid.
	 * 2.setMKColor is failed.
	 */
	public void setMKColor(int colorEntry, long color) throws PDFException {
	 	
		if (0 == mAnnotHandle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if( colorEntry != MKENTRY_BORDERCOLOR && colorEntry != MKENTRY_BACKGROUNDCOLOR)
				throw new PDFException(PDFException.ERRCODE_PARAM);
			
		int ret = Na_setMKColor(mAnnotHandle, colorEntry, color);
		if (ret != 0)
			throw new PDFException(ret);
	}
}
