/*
 * Wraps a square markup annotation: it gets and sets the fill color and inner-rectangle margins,
 * and rebuilds the appearance, all through native calls on a handle that must be nonzero.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class Square extends Markup {

	protected Square(long handle)
	{	
		super(handle);
	}
	
	public long getFillColor() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Long color = new Long(0);
		// The true argument is what makes this a fill-color read; setFillColor passes the same
		// flag. A not-found status is not thrown.
		int ret = Na_getColor(mAnnotHandle, true, color);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);

		return color;
	}
	
	public float[] getInnerRectMargin() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// The native call fills this four-element array. When the status is not-found, the method
		// returns null instead of the array.
		float[] rect = new float[4];
		int ret = Na_getInnerRectMargin(mAnnotHandle, rect);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		return rect;
	}

	public void setFillColor(long color) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_setColor(mAnnotHandle, true, color);
		if (ret != 0)
			 throw new PDFException(ret);
	}
	
	/* Condition of exception
	 * 1.values is null or its length not equals 4.
	 * 2.any value in values is negative.
	 * 3.setInnerRectMargin is failed.
	 */
	public void setInnerRectMargin(float[] values) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if( values == null || values.length != 4 )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Each of the four margins must be non-negative, and zero is allowed. For example, {0, 0,
		// 0, 0} passes, while {1, -0.5f, 0, 0} is rejected at index 1.
		for( int i = 0; i < values.length; i++)
		{
			if( values[i] < 0 )
			{
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}
			
		int ret = Na_setInnerRectMargin(mAnnotHandle, values);
		if (ret != 0)
			 throw new PDFException(ret);
	}

	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
			throw new PDFException(ret);
	}
}
