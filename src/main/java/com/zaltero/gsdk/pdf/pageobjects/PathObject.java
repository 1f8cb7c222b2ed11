/*
 * Path-type page object: create asks native code for a new object handle on a page and wraps it,
 * after which setPathData, setFillMode and setStrokeState configure it. Each setter requires a
 * page with a nonzero handle, validates its argument, and calls native code with the page handle
 * and the inherited object handle. A nonzero native return code is thrown as a PDFException.
 */
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;

public class PathObject extends PageObject
{
	/**
	 * Fill mode values; setFillMode accepts only the range FILLMODE_NONE..FILLMODE_WINDING, so 0,
	 * 1 and 2 pass and 3 or -1 throw ERRCODE_PARAM.
	 */
	public final static int FILLMODE_NONE = 0;
	public final static int FILLMODE_ALTERNATE = 1;
	public final static int FILLMODE_WINDING = 2;

	protected PathObject(PDFPage page, long pageObjHandle)
	{
		super(page, pageObjHandle);
	}

	/**
	 * Fixed as TYPE_PATH, matching the type createPageObject checks before building this wrapper.
	 */
	@Override
	public int getType()
	{
		return PageObject.TYPE_PATH;
	}

	/**
	 * Builds a new path object bound to page; a null page or one with a zero handle throws
	 * ERRCODE_PARAM.
	 */
	public static PathObject create(PDFPage page) throws PDFException
	{
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Boxed holder for the new object handle given to the native create call.
		Long pageObjectHandle = new Long(0);
		int errCode = Na_create(page.getHandle(), pageObjectHandle);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return new PathObject(page, pageObjectHandle);
	}

	/**
	 * Assigns the geometry of a PDFPath to this object; a null path or one with a zero handle
	 * throws ERRCODE_PARAM.
	 */
	public void setPathData(PDFPath path) throws PDFException
	{
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (null == path || 0 == path.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int errCode = Na_setPathData(page.getHandle(), handle, path.getHandle());
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	public void setFillMode(int fillMode) throws PDFException
	{
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (fillMode < FILLMODE_NONE || fillMode > FILLMODE_WINDING)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setFillMode(page.getHandle(), handle, fillMode);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	/**
	 * Passes the stroke flag straight to native code; there is no argument to validate.
	 */
	public void setStrokeState(boolean isStroke) throws PDFException
	{
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_setStrokeState(page.getHandle(), handle, isStroke);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	protected native int Na_setPathData(long pageHandle, long pathObjectHandle, long pathHandle);

	protected native int Na_setFillMode(long pageHandle, long pathObjectHandle, int fillMode);

	protected native int Na_setStrokeState(long pageHandle, long pathObjectHandle, boolean isStroke);

	protected native static int Na_create(long pageHandle, Long pathObjectHandle);
}
