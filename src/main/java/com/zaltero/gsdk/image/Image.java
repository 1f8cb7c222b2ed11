/*
 * Represents an image that is either decoded by the native library from a file and held as a
 * native handle, or wrapped around an Android Bitmap. Every query first checks for a Bitmap and
 * answers from it directly, treating it as a single-frame BMP with no DPI. Otherwise the query
 * requires a nonzero handle, asks the native side and throws a PDFException on any nonzero status.
 * For native images, loadFrame selects a frame, which getCurrentFrameSize and
 * getCurrentFrameBitmap then report. release frees the handle or recycles the Bitmap.
 */
package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Image
{
	public static final int TYPE_BMP = 1;
	public static final int TYPE_JPG = 2;
	public static final int TYPE_PNG = 3;
	public static final int TYPE_GIF = 4;
	public static final int TYPE_TIF = 5;
	public static final int TYPE_JPX = 6;
	
	/**
	 * Set only for Bitmap-backed images; when non-null it takes priority over handle in every
	 * method.
	 */
	protected Bitmap bitmap = null;
	
	protected long handle = 0;
	protected FileHandler fileHandler = null;
	/**
	 * Pixel format codes that createBitmap maps to Bitmap.Config values.
	 */
	protected static final int F_ALPHA_8 = 1;
	protected static final int F_ARGB_4444 = 2;
	protected static final int F_ARGB_8888 = 3;
	protected static final int F_RGB_565 = 4;
	
	private boolean isAndroidBitmap = false;
	
	protected Image(long handle)
	{
		this.handle = handle;
	}
	
	protected Image(Bitmap bit)
	{
		isAndroidBitmap = true;
		bitmap = bit;
	}
	
	/**
	 * A zero width or height gives null; unknown format codes fall back to ARGB_8888. For example,
	 * (100, 50, F_RGB_565) gives a 100×50 RGB_565 bitmap, and (100, 50, 7) a 100×50 ARGB_8888 one.
	 */
	protected static Bitmap createBitmap(int width, int height, int format)
	{
		if (width == 0 || height == 0)
		{
			return null;
		}
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		switch (format)
		{
		case F_RGB_565:
			config = Bitmap.Config.RGB_565;
			break;
		case F_ARGB_8888:
			config = Bitmap.Config.ARGB_8888;
			break;
		case F_ALPHA_8:
			config = Bitmap.Config.ALPHA_8;
			break;
		case F_ARGB_4444:
			config = Bitmap.Config.ARGB_4444;
			break;
		default:
			config = Bitmap.Config.ARGB_8888;
			break;
		}
		return Bitmap.createBitmap(width, height, config);
	}
	
	/**
	 * Bitmap-backed images report 0, the same value the methods here treat as an invalid handle.
	 */
	public long getHandle()
	{
		if (bitmap != null)
		{
			return 0;
		}
		return handle;
	}
	
	protected static native int Na_load(long fileHandle, Long result);
	
	public static Image load(FileHandler imageFile) throws PDFException
	{
		if (imageFile == null || imageFile.getHandle() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Read the file's private mode through reflection; only mode 1 can be loaded.
		int mode = FileHandler.FILEMODE_TRUNCATE;
		// If reflection fails, the exception is only printed and mode keeps FILEMODE_TRUNCATE for
		// the check below.
		Class<FileHandler> clazz = FileHandler.class;
		try
		{
			Method method = clazz.getDeclaredMethod("getFileMode");
 	        method.setAccessible(true);
 	        try
			{
				mode = (Integer) method.invoke(imageFile);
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
		
		// Any mode other than FILEMODE_READONLY fails with the generic ERRCODE_ERROR.
		if (mode != FileHandler.FILEMODE_READONLY)
		{
			throw new PDFException(PDFException.ERRCODE_ERROR);
		}
		Long result = new Long(0);
		int ret = Na_load(imageFile.getHandle(), result);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		
		return new Image(result.longValue());
	}
	
	/**
	 * A null bitmap yields an image with neither bitmap nor handle, so most later calls throw
	 * ERRCODE_INVALIDHANDLE.
	 */
	public static Image load(Bitmap bitmap) throws PDFException
	{
		return new Image(bitmap);
	}
	
	public boolean isAndroidBitmap()
	{
		return isAndroidBitmap;
	}
	
	protected native int Na_getType(long handle, Integer type);
	
	public int getType() throws PDFException
	{
		if (bitmap != null)
		{
			return TYPE_BMP;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer type = new Integer(0);
		int ret = Na_getType(handle, type);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		// The type is read from the boxed Integer filled during the native call.
		return type;
	}
	
	protected native int Na_getSize(long handle, Size size);
	
	public Size getSize() throws PDFException
	{
		Size size;
		if (bitmap != null)
		{
			size = new Size();
			size.setHeight(bitmap.getHeight());
			size.setWidth(bitmap.getWidth());
			return size;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		size = new Size();
		int ret = Na_getSize(handle, size);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return size;
	}
	
	protected native int Na_countFrames(long handle, Integer count);
	
	public int countFrames() throws PDFException
	{
		if (bitmap != null)
		{
			return 1;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer count = new Integer(0);
		int ret = Na_countFrames(handle, count);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return count;
	}
	
	protected native int Na_loadFrame(long handle, int frameIndex);
	
	/**
	 * Negative indexes return false before any other check. A Bitmap has only frame 0. For native
	 * images, ERRCODE_NOTFOUND also gives false instead of an exception.
	 */
	public boolean loadFrame(int frameIndex) throws PDFException
	{
		if (frameIndex < 0)
		{
			return false;
		}
		if (bitmap != null)
		{
			if (frameIndex != 0)
			{
				return false;
			}
			return true;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_loadFrame(handle, frameIndex);
		if(ret != PDFException.ERRCODE_SUCCESS && ret != PDFException.ERRCODE_NOTFOUND)
		{
			throw new PDFException(ret);
		}
		if (ret == PDFException.ERRCODE_NOTFOUND)
		{
			return false;
		}
		return true;
	}
	
	protected native int Na_getCurrentFrameSize(long handle, Size size);
	
	public Size getCurrentFrameSize() throws PDFException
	{
		// For a Bitmap the current frame is the whole image, so the full size is returned.
		if (bitmap != null)
		{
			return getSize();
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Size size = new Size();
		int ret = Na_getCurrentFrameSize(handle, size);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return size;
	}
	
	protected native Bitmap Na_getCurrentFrameBitmap(long handle, Integer result);
	
	public Bitmap getCurrentFrameBitmap() throws PDFException
	{
		if (bitmap != null)
		{
			return bitmap;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call returns the frame bitmap and reports its status through this Integer.
		Integer ret = new Integer(0);
		Bitmap frameBitmap = Na_getCurrentFrameBitmap(handle, ret);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return frameBitmap;
	}
	
	protected native int Na_getDPI(long handle, int[] dpi);
	
	public int[] getDPI() throws PDFException
	{
		// Bitmap images have no DPI, so both entries are -1; otherwise the native call fills
		// dpi[0] and dpi[1].
		int[] dpi = new int[2];
		if (bitmap != null)
		{
			dpi[0] = -1;
			dpi[1] = -1;
			return dpi;
		}
		if (handle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_getDPI(handle, dpi);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return dpi;
	}
	
	protected native int Na_release(long handle);
	
	public void release() throws PDFException
	{
		// The Bitmap is recycled and the method returns without touching handle.
		if (bitmap != null)
		{
			bitmap.recycle();
			return;
		}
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
