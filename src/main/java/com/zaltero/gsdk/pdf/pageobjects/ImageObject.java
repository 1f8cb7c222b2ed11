package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFPage;

public class ImageObject extends PageObject
{
	protected ImageObject(PDFPage page, long handle) {
		super(page, handle);
	}

	@Override
	public int getType() 
	{
		return PageObject.TYPE_IMAGE;
	}
	
	/**
	 * Create a new ImageObject in current page.
	 * @param page The page instance to which the image is added.
	 * @return The instance of the ImageObject.
	 * @throws PDFException
	 * <ul>
	 * <li>-9		page is null or page handle is 0
	 * </ul>
	 */
	public static ImageObject create(PDFPage page) throws PDFException
	{
		// A null or zero-handle page is -9 here. The instance methods report an unusable page as
		// 9999.
		if(page == null || page.getHandle() == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0L);
		int ret = Na_create(page.getHandle(), handle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// Wraps the handle Na_create wrote into the holder, bound to this page.
		return new ImageObject(page, handle);
	}
	
	/**
	 * Set a new bitmap to the imageobject
	 * @param bitmap  The source bitmap. It can't be null.
	 * @param mask    The bitmap mask, which specifies the template for controlling the placement of images.
	 * @throws PDFException
	 */
	public void setBitmap(Bitmap bitmap, Bitmap mask) throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// Only the source bitmap is required. The mask is passed on unchecked and may be null.
		if(bitmap==null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_setBitmap(page.getHandle(), handle, bitmap, mask);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set a new image to the imageobject
	 * @param image  The source image. It can't be null.
	 * @throws PDFException
	 */
	public void setImage(Image image) throws PDFException
	{
		if(handle==0L || page==null || page.getHandle()==0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(image==null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = 0;
		// Images backed by an Android bitmap are sent as their current frame's Bitmap; other
		// images are sent by native handle. A missing frame or a zero handle gives -9.
		if(image.isAndroidBitmap())
		{
			Bitmap bitmap = image.getCurrentFrameBitmap();
			if(bitmap == null){
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			ret = Na_setBitmapImage(page.getHandle(), handle, bitmap);
		}
		else
		{
			if(image.getHandle() == 0L){
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			ret = Na_setImage(page.getHandle(), handle, image.getHandle());
		}
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected static native int Na_create(long pageHandle, Long handle);
	protected native int Na_setBitmap(long pageHandle, long objHandle, Bitmap bitmap, Bitmap mask);
	protected native int Na_setImage(long pageHandle, long objHandle, long imageHandle);
	protected native int Na_setBitmapImage(long pageHandle, long objHandle, Bitmap bitmap);
}
