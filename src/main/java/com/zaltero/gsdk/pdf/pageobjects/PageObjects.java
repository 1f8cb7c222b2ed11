/*
 * Wraps a native collection of a page's objects so callers can count, fetch, insert and remove
 * image and path objects, then call generateContents as a separate step. Every public method first
 * requires a nonzero collection handle and a page with a nonzero handle, otherwise it throws
 * ERRCODE_INVALIDHANDLE. Methods that take a type also check it against the range
 * TYPE_ALL..TYPE_FORMXOBJECT and reject text, shading and form XObject types. They then pass the
 * page handle and the collection handle to a native method, and any nonzero return code becomes a
 * PDFException. Handles fetched by getObject go through createPageObject, which wraps them as
 * ImageObject or PathObject according to the type the native layer reports.
 */
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

public class PageObjects
{
	/**
	 * Native handle of the object collection; 0 makes every public method throw
	 * ERRCODE_INVALIDHANDLE.
	 */
	private long handle = 0;
	private PDFPage page = null;

	/**
	 * Stores the owning page with the collection handle, because every native call needs both.
	 */
	private PageObjects(PDFPage page, long pageObjsHandle)
	{
		this.page = page;
		handle = pageObjsHandle;
	}

	/**
	 * Asks native code for the object's type and picks the wrapper class from it; a zero handle
	 * throws ERRCODE_PARAM, and any type other than image or path throws ERRCODE_UNSUPPORTED.
	 */
	private PageObject createPageObject(long pageObjectHandle) throws PDFException
	{
		if (pageObjectHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Integer retCode = new Integer(-1);
		int type = Na_getType(page.getHandle(), pageObjectHandle, retCode);
		if (retCode != 0)
		{
			throw new PDFException(retCode);
		}
		if (type == PageObject.TYPE_IMAGE)
		{
			return new ImageObject(page, pageObjectHandle);
		}
		else if (type == PageObject.TYPE_PATH)
		{
			return new PathObject(page, pageObjectHandle);
		}
		else
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
	}

	/**
	 * Returns how many objects of the given type the collection holds, read back from the boxed
	 * holder passed to the native call.
	 */
	public int countObjects(int type) throws PDFException
	{
		if (0 == handle || null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Values outside the type constant range are a parameter error, checked before the
		// unsupported-type test.
		if (type < PageObject.TYPE_ALL || type > PageObject.TYPE_FORMXOBJECT)
		{
			 throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// types 1, 4 and 5 are not supported
		if (type == PageObject.TYPE_TEXT 
			|| type == PageObject.TYPE_SHADING
			|| type == PageObject.TYPE_FORMXOBJECT)
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
		
		Integer count = new Integer(0);
		int errCode = Na_countObjects(page.getHandle(), handle, type, count);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return count;
	}

	/**
	 * Fetches the object at index among objects of the given type; ERRCODE_NOTFOUND from native
	 * code yields null instead of an exception, and any other nonzero code throws.
	 */
	public PageObject getObject(int type, int index) throws PDFException
	{
		if (0 == handle || null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (type < PageObject.TYPE_ALL || type > PageObject.TYPE_FORMXOBJECT)
		{
			 throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		if (type == PageObject.TYPE_TEXT 
			|| type == PageObject.TYPE_SHADING
			|| type == PageObject.TYPE_FORMXOBJECT)
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
		
		Long pageObjectHandle = new Long(0);
		int errCode = Na_getObject(page.getHandle(), handle, type, index, pageObjectHandle);
		// Only ERRCODE_NOTFOUND is exempt here, so a caller sees null for it but an exception for
		// every other failure.
		if (errCode != 0 && errCode != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(errCode);
		}
		else if (errCode == PDFException.ERRCODE_NOTFOUND)
		{
			return null;
		}
		else
		{
			return createPageObject(pageObjectHandle);
		}
	}

	/**
	 * Inserts an existing page object at index among objects of the given type; the object must be
	 * non-null with a nonzero handle.
	 */
	public void insertObject(int type, int index, PageObject pageObject) throws PDFException
	{
		if (0 == handle || null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (type < PageObject.TYPE_ALL || type > PageObject.TYPE_FORMXOBJECT || pageObject == null || pageObject.getHandle() == 0)
		{
			 throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		if (type == PageObject.TYPE_TEXT 
			|| type == PageObject.TYPE_SHADING
			|| type == PageObject.TYPE_FORMXOBJECT)
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
		
		int errCode = Na_insertObject(page.getHandle(), handle, type, index, pageObject.getHandle());
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	/**
	 * Passes the collection to native code for content generation; it takes no arguments besides
	 * the two handles.
	 */
	public void generateContents() throws PDFException
	{
		if (0 == handle || null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_generateContents(page.getHandle(), handle);
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	/**
	 * Removes the given object from the collection; unlike the other methods it takes no type, so
	 * no type checks apply.
	 */
	public void removeObject(PageObject pageObject) throws PDFException
	{
		if (0 == handle || null == page || 0 == page.getHandle())
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (pageObject == null || pageObject.getHandle() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_removeObject(page.getHandle(), handle, pageObject.getHandle());
		if (errCode != 0)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}

	private native int Na_removeObject(long pageHandle, long pageObjsHandle, long pageObjHandle);

	protected native int Na_getType(long pageHandle, long pageObjHandle, Integer retCode);

	protected native int Na_countObjects(long pageHandle, long pageObjsHandle, int type, Integer count);

	protected native int Na_getObject(long pageHandle, long pageObjsHandle, int type, int index, Long pageObjectHandle);

	protected native int Na_insertObject(long pageHandle, long pageObjsHandle, int type, int index, long pageObjectHandle);

	protected native int Na_generateContents(long pageHandle, long pageObjsHandle);
}
