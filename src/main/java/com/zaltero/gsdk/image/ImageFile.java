/*
 * Writes an image file through a native encoder. create checks the format, the frame count and
 * that the target file is not read-only, then returns a handle. addFrame feeds that handle with
 * Bitmaps, setDPI configures it and release frees it. Calls after release throw
 * ERRCODE_INVALIDHANDLE because the handle is zeroed.
 */
package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImageFile
{
	
	protected long handle = 0;
	protected ImageFile(long handle)
	{
		this.handle = handle;
	}
	
	public long getHandle()
	{
		return handle;
	}
	
	protected static native int Na_create(long mFileHandle, int mType, int mCountFrames, Long result);
	
	public static ImageFile create(FileHandler dstFile, int type, int countFrames) throws PDFException
	{
		// type must lie between TYPE_BMP and TYPE_JPX and at least one frame is needed, so
		// countFrames 0 fails with ERRCODE_PARAM.
		if (dstFile == null || dstFile.getHandle() == 0 || countFrames < 1 || type > Image.TYPE_JPX || type < Image.TYPE_BMP)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// Only TIF supports several frames; GIF is not supported at all.
		if (((type != Image.TYPE_TIF) && (countFrames != 1)) || Image.TYPE_GIF == type)
		{
			// For example, TYPE_PNG with 3 frames or TYPE_GIF with 1 frame ends here, while
			// TYPE_TIF with 3 frames goes on.
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
		
		// Read the file's private mode through reflection; mode 1 cannot be written to.
		int mode = FileHandler.FILEMODE_READONLY;
		// mode starts as FILEMODE_READONLY, so if reflection fails (the exception is only printed)
		// the file is treated as read-only and rejected below.
		Class<FileHandler> clazz = FileHandler.class;
		try
		{
			Method method = clazz.getDeclaredMethod("getFileMode");
 	        method.setAccessible(true);
 	        try
			{
				mode = (Integer) method.invoke(dstFile);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			method.setAccessible(false);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		
		if (mode == FileHandler.FILEMODE_READONLY)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long result = new Long(0);
		int ret = Na_create(dstFile.getHandle(), type, countFrames, result);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		
		// The new handle is read from the boxed Long filled by the native call.
		return new ImageFile(result);
	}
	
	protected native int Na_addFrame(long handle, Bitmap bitmap);
	
	public void addFrame(Bitmap bitmap) throws PDFException
	{
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if (bitmap == null )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_addFrame(handle, bitmap);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_setDPI(long handle, int[] dpi);
	
	public void setDPI(int[] dpi) throws PDFException
	{
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// dpi must hold exactly two values, such as {300, 300}; null or any other length fails
		// with ERRCODE_PARAM.
		if (dpi == null || dpi.length != 2)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setDPI(handle, dpi);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
	protected native int Na_release(long handle);
	
	public void release() throws PDFException
	{
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_release(handle);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		handle = 0;
	}
}
