/*
 * Wraps a sound markup annotation and reads its icon name through the native handle. A zero handle
 * throws, and a not-found status returns the native result instead of failing.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class Sound extends Markup {
	protected Sound(long handle) {
		super(handle);
	}

	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer ret = new Integer(0);
		String iconName = Na_GetIconName(mAnnotHandle, ret);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
		
		return iconName;
	}
	
    public static final String ICONNAME_SPEAKER	= "Speaker";
    public static final String ICONNAME_MIC		= "Mic";
}
