/*
 * Wraps a text-markup annotation whose shape is an array of quad points. It reads and replaces
 * those points through native calls and rebuilds the appearance.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class TextMarkup extends Markup {
	protected TextMarkup(long handle) {
		super(handle);
	}

	public QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer ret = new Integer(0);
    	// On not-found, the array the native call returned is passed back unchanged instead of an
    	// exception being thrown.
    	QuadpointsF[] points = Na_getQuadPoints( mAnnotHandle, ret);
    	if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
    	
    	return points;
	}

	/* Condition of exception
	 * 1.quadPoints parameter is invalid.
	 * 2.setQuadPoints is failed.
	 */
	public void setQuadPoints(QuadpointsF[] quadPoints) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// An empty array counts as invalid, and the loop below also rejects any null element, so
		// the native call only receives a non-empty array of non-null quads.
		if(quadPoints == null || quadPoints.length == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		for(int i =0; i< quadPoints.length; i++)
		{
			if(quadPoints[i] == null)
				throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setQuadPoints(mAnnotHandle, quadPoints);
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
