package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import java.lang.reflect.Constructor;

/**
 * Base for objects on a page. Every operation needs a non-zero handle and a page with a non-zero
 * handle, otherwise it throws 9999; this includes calls after release.
 */
public abstract class PageObject
{
	/**
	 * These are getType values; ImageObject returns TYPE_IMAGE (3).
	 */
	public static final int TYPE_ALL         = 0;
	public static final int TYPE_TEXT        = 1;
	public static final int TYPE_PATH        = 2;
	public static final int TYPE_IMAGE       = 3;
	public static final int TYPE_SHADING     = 4;
	public static final int TYPE_FORMXOBJECT = 5;
	
	protected long handle = 0L;
	protected PDFPage page = null;
	
	protected PageObject(PDFPage page, long handle){
		this.page = page;
		this.handle = handle;
	}
	public long getHandle(){
		return handle;
	}
	
	/**
	 * Get the object type.
	 * @return The object type value, defined as follows:
	 * <pre> 
	 * 			TYPE_TEXT<p/>
	 *          TYPE_PATH<p/>
	 *          TYPE_IMAGE<p/>
	 *          TYPE_SHADING<p/>
	 *          TYPE_FORMXOBJECT<p/>
	 * </pre>
	 */
	public abstract int getType();
	
	/**
	 * Set matrix for the object
	 * @param matrix
	 * @throws PDFException
	 * <ul>
	 * <li>-9           matrix is null
	 * </ul>
	 */
	public void setMatrix(Matrix matrix) throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		} 
		if(matrix == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setMatrix(page.getHandle(), handle, matrix);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the occupy rectangle of the page object.
	 * @return The object rect.
	 * @throws PDFException
	 */
	public RectF getRect() throws PDFException{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// -14 is not treated as an error here. The rect is returned as the native call left it,
		// all zeros if nothing was written.
		RectF rect = new RectF(0f, 0f, 0f, 0f);
		int ret = Na_getRect(page.getHandle(), handle, rect);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(ret);
		}
		
		return rect;
	}
	
	/**
	 * Set the fill color for the object. 
	 * @param color  The color you want to set.
	 * @throws PDFException
	 */
	public void setFillColor(long color) throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		} 
		
		// Fill and stroke share one native call; false selects fill and true selects stroke.
		int ret = Na_setColor(page.getHandle(), handle, false, color);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the stroke color for the object.
	 * @param color  the color you want to set.
	 * @throws PDFException
	 */
	public void setStrokeColor(long color) throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		} 
		
		int ret = Na_setColor(page.getHandle(), handle, true, color);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * MarkedContent's constructor is private, so it is reached by reflection. newInstance unboxes
	 * the Long handle to the long parameter.
	 */
	private MarkedContent createMarkedContent(PDFPage page, long handle) throws Exception
	{
		Class<MarkedContent> clazz = MarkedContent.class;
		Class<?>[] args = new Class<?>[2];
		args[0] = PDFPage.class;
		args[1] = long.class;
		Constructor<MarkedContent> constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] object = new Object[2];
		object[0] = page;
		object[1] = handle;
		MarkedContent markedContent = constructor.newInstance(object);
		constructor.setAccessible(false);
		
		return markedContent;
	}
	
	/**
	 * Get the instance of markedContent for the object.
	 * @return The instance of MarkedContent.
	 * @throws PDFException
	 */
	public MarkedContent getMarkedContent() throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		} 
		
		Long mcHandle = new Long(0L);
		int ret = Na_getMarkedContent(page.getHandle(), handle, mcHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		MarkedContent markedContent = null;
		// Reflection failures are printed rather than thrown, so this can return null even after
		// the native call succeeded.
		try {
			markedContent = createMarkedContent(page, mcHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return markedContent;
	}
	
	/**
	 * Release the page object; the handle and page are reset afterwards.
	 * @throws PDFException
	 */ 
	public void release() throws PDFException
	{
		if(handle == 0L || page == null || page.getHandle() == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(page.getHandle(), handle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		// Reset only after a successful native release. If it fails, the object stays usable and
		// release can be tried again.
		this.handle = 0L;
		this.page = null;
	}
	
	protected native int Na_setMatrix(long pageHandle, long objHandle, Matrix matrix);
	protected native int Na_setColor(long pageHandle, long objHandle, boolean isStroke, long color);
	protected native int Na_getMarkedContent(long pageHandle, long objHandle, Long mcHandle);
	protected native int Na_release(long pageHandle, long objHandle);
	protected native int Na_getRect(long pageHandle, long objHandle, RectF rect);
}
