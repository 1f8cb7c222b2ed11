package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * Draws into the Bitmap given to create(). After release() the handle is 0, and instance methods
 * throw 9999. setGamma is static and needs no renderer.
 */
public class Renderer {

	protected native static int Na_create(Bitmap bmp, Long handle);
	
	protected native int Na_release(long handle);
	
	protected native int Na_setFlags(long handle, int flags);
	
	protected native int Na_setDitherBits(long handle, int bits);
	
	protected native static int Na_setGamma(float gamma);
	
	protected native int Na_setClipRect(long handle, Rect clipRect);
	
	protected native int Na_drawBitmap(long handle, Point leftTopPt, Bitmap srcBitmap, Rect srcRect);
	
	private long mRendererHandle = 0;
	protected Renderer(long handle) {
		mRendererHandle = handle;
	}
	
	/**
	 * Get a PDF renderer handle.
	 * @return PDF renderer handle.
	 */
	public long getHandle() {
		return mRendererHandle;
	}
	
	/**
	 * Create a new PDF renderer.
	 * @param bitmap Bitmap to render into.
	 * @return PDF renderer
	 * @throws PDFException
	 */
	public static Renderer create(Bitmap bitmap) throws PDFException {
		if (bitmap == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0);
		int errCode = Na_create(bitmap, handle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new Renderer(handle);
	}
	
	/**
	 * Destroys the current PDF renderer.
	 * Once this method is called, the current PDF renderer cannot be used.
	 * @throws PDFException
	 */
	public void release() throws PDFException {
		if (mRendererHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_release(mRendererHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		mRendererHandle = 0;
	}
	
	public static final int FLAG_LCDTEXT		    = 0x0001;  //LCD.
	public static final int FLAG_BGRSTRIPE	        = 0x0002;
	public static final int FLAG_USEANTIALIAS	    = 0x0004;
	public static final int FLAG_GRAYSCALE		    = 0x0008;
	public static final int FLAG_NONATIVETEXT	    = 0x0010;
	public static final int FLAG_TEXTGAMMA		 = 0x0020;
	
	/**
	 * Set render flags for drawing the current PDF renderer. 
	 * @param renderFlag Render flag, which allows the using 
	 * 		 of the FLAG_XXX flags defined
	 * @throws PDFException
	 */
	public void setFlags(int renderFlag) throws PDFException {
		// A negative value gives -9 before the handle is checked. All FLAG_ bits fit in 0x003F.
		// For example, FLAG_USEANTIALIAS | FLAG_GRAYSCALE = 0x000C.
		if (renderFlag < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		if (mRendererHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_setFlags(mRendererHandle, renderFlag);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Set the dither bits of the renderer.
	 * @param ditherBits Dither bits to be set.
	 * @throws PDFException
	 */
	public void setDitherBits(int ditherBits) throws PDFException {
		if (mRendererHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// There is no range check here. Any value is passed on, and only a non-zero native result
		// throws.
		int errCode = Na_setDitherBits(mRendererHandle, ditherBits);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Sets the gamma value.
	 * @param gamma Gamma value, which must be greater than 0.
	 * @throws PDFException
	 */
	public static void setGamma(float gamma) throws PDFException {
		// Zero and negative values give -9. NaN is not caught, because every comparison with NaN
		// is false.
		if (gamma <= 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Static call with no renderer handle, so it does not target any single Renderer.
		int errCode = Na_setGamma(gamma);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Sets an internal clipping rectangle that prevents any writes from falling outside of it.
	 * @param clipRect Clip rectangle, that limits the rendering area of the bitmap.
	 * @throws PDFException
	 */
	public void setClipRect(Rect clipRect) throws PDFException {
		if (mRendererHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (clipRect == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setClipRect(mRendererHandle, clipRect);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Draw a source bitmap.
	 * @param leftTopPt The location of the left top point from where the source bitmap begins to render.
	 * @param srcBitmap Source bitmap, which is used for rendering.
	 * @param srcRect The render area of source bitmap.
	 * @throws PDFException
	 */
	public void drawBitmap(Point leftTopPt, Bitmap srcBitmap, Rect srcRect) throws PDFException {
		if (mRendererHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// All three arguments must be non-null. srcRect is not checked against the bitmap bounds
		// here.
		if (leftTopPt == null || srcBitmap == null || srcRect == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_drawBitmap(mRendererHandle, leftTopPt, srcBitmap, srcRect);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
}
