/*
 * Builds watermarks in native code from text, an image, a page or a bitmap, reports their size and
 * inserts them into pages. Each static create overload checks the document and its source, hands
 * the source plus a WatermarkSetting (and, for text, a WatermarkTextProperty) to a native
 * constructor, and wraps the returned handle. Instance methods work on that handle: getSize and
 * insertToPage need it non-zero, and release zeroes it so later calls throw ERRCODE_INVALIDHANDLE.
 * A non-zero native error code becomes a PDFException throughout.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.utils.SizeF;

public class PDFWatermark {
	/**
	 * Nine anchor positions in row order over a 3x3 grid: top row 0 to 2, center row 3 to 5,
	 * bottom row 6 to 8.
	 */
	public static final int POS_TOPLEFT     = 0;
	public static final int POS_TOPCENTER   = 1;
	public static final int POS_TOPRIGHT    = 2;
	public static final int POS_CENTERLEFT  = 3;
	public static final int POS_CENTER      = 4;
	public static final int POS_CENTERRIGHT = 5;
	public static final int POS_BOTTOMLEFT  = 6;
	public static final int POS_BOTTOMCENTER= 7;
	public static final int POS_BOTTOMRIGHT = 8;
	
	/**
	 * Bit flags combined with OR into WatermarkSetting.flags; this zero value is just the absence
	 * of the other bits, so FLAG_ASANNOT | FLAG_NOPRINT gives 0x0005.
	 */
	public static final int FLAG_ASPAGECONTENTS = 0x0000;
	public static final int FLAG_ASANNOT = 0x0001;
	public static final int FLAG_ONTOP = 0x0002;
	public static final int FLAG_NOPRINT = 0x0004;
	public static final int FLAG_INVISIBLE = 0x0008;
	
	public static final int FONTSTYLE_NORMAL = 0;
	public static final int FONTSTYLE_UNDERLINE = 1;
	
	public static final int TEXTALIGNMENT_LEFT = 0;
	public static final int TEXTALIGNMENT_CENTER = 1;
	public static final int TEXTALIGNMENT_RIGHT = 2;
	
	/**
	 * Native watermark handle; reset to 0 by a successful release.
	 */
	protected long mWatermarkHandle = 0;
	
	public long getHandle() {
		return mWatermarkHandle;
	}
	
	protected PDFWatermark(long handle) {
		mWatermarkHandle = handle;
	}
	
	/**
	 * Placement options taken by every create overload; a new instance sits at the top-left with
	 * no offset, unit scale, no rotation and opacity 0.
	 */
	public static class WatermarkSetting
	{
		public WatermarkSetting() {
			position = POS_TOPLEFT;
			offsetX  = 0.0f;
			offsetY  = 0.0f;
			flags    = FLAG_ASPAGECONTENTS;
			scaleX   = 1.0f;
			scaleY   = 1.0f;
			rotation = 0.0f;
			opacity  = 0;
		}
		
		//It can be one of the POS_XXX constants.
		public int position;
		public float offsetX;
		public float offsetY;
		
		//The default value is 0.
		//It's a combination of the FLAG_XXX contants.
		public int flags;
		
		//The default value is 1.0
		public float scaleX;
		public float scaleY;
		
		//The default value is 0.
		public float rotation;
		
		//The default value is 0.
		public int opacity;
	}
	
	/**
	 * Text styling read only by the text overload of create; a new instance has a null font and
	 * size 10.
	 */
	public static class WatermarkTextProperty
	{
		public WatermarkTextProperty() {
			font = null;
			fontSize = 10.0f;
			color = 0; //black.
			fontStyle = FONTSTYLE_NORMAL;
			lineSpace = 1.0f;
			alignment = TEXTALIGNMENT_LEFT;
		}
		
		public Font font;
		public float fontSize;
		
		//color: RGB.
		public long color;
		public int fontStyle;
		
		public float lineSpace;
		
		//One of the TEXTALIGNMENT_XXX constants.
		public int alignment;
	}
	
	public static PDFWatermark create(PDFDocument doc, String text,
			WatermarkTextProperty textProperty, WatermarkSetting setting) throws PDFException {
		// Text that is empty or only whitespace after trim is rejected, so "   " fails with
		// ERRCODE_PARAM just as null does.
		if (doc == null || doc.getHandle() == 0 ||
				text == null || text.trim().length() == 0 ||
				textProperty == null ||
				setting == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Holder for the handle the native constructor produces; it is wrapped only when errCode
		// is 0.
		Long newHandle = new Long(0);
		int errCode = Na_createFromText(doc.getHandle(), text, textProperty, setting, newHandle);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new PDFWatermark(newHandle);
	}
	
	public static PDFWatermark create(PDFDocument doc, Image image, WatermarkSetting setting) throws PDFException {
		if (doc == null || doc.getHandle() == 0 ||
				image == null || setting == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Placeholder value only; both branches below overwrite it.
		int errCode = PDFException.ERRCODE_ERROR;
		Long newHandle = new Long(0);
		
		// Bitmap-backed images take the bitmap path with their current frame, so no native image
		// handle is needed; other images must carry a non-zero handle.
		if (image.isAndroidBitmap()) {
			errCode = Na_createFromBitmap(doc.getHandle(), image.getCurrentFrameBitmap(), setting, newHandle);
		} else {
			if (image.getHandle() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			} 
			
			errCode = Na_createFromImage(doc.getHandle(), image.getHandle(), setting, newHandle);
		}
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new PDFWatermark(newHandle);
	}
	
	/**
	 * Uses a page as the watermark source; both the document and page handles must be non-zero.
	 */
	public static PDFWatermark create(PDFDocument doc, PDFPage page, WatermarkSetting setting) throws PDFException {
		if (doc == null || doc.getHandle() == 0 ||
				page == null || page.getHandle() == 0 ||
				setting == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long newHandle = new Long(0);
		int errCode = Na_createFromPage(doc.getHandle(), page.getHandle(), setting, newHandle);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new PDFWatermark(newHandle);
	}
	
	/**
	 * Direct bitmap source, going through the same native call the image overload uses for
	 * bitmap-backed images.
	 */
	public static PDFWatermark create(PDFDocument doc, Bitmap bitmap, WatermarkSetting setting) throws PDFException {
		if (doc == null || doc.getHandle() == 0 ||
				bitmap == null || setting == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long newHandle = new Long(0);
		int errCode = Na_createFromBitmap(doc.getHandle(), bitmap, setting, newHandle);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new PDFWatermark(newHandle);
	}
	
	protected static native int Na_createFromText(long docHandle, String text,
			WatermarkTextProperty textProperty, WatermarkSetting setting, Long watermarkHandle);
	
	protected static native int Na_createFromImage(long docHandle, long imageHandle, WatermarkSetting setting, Long watermarkHandle);
	
	protected static native int Na_createFromPage(long docHandle, long pageHandle, WatermarkSetting setting, Long watermarkHandle);
	
	protected static native int Na_createFromBitmap(long docHandle, Bitmap bitmap, WatermarkSetting setting, Long watermarkHandle);

	
	public SizeF getSize() throws PDFException {
		if (mWatermarkHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Filled by the native call and returned as is.
		SizeF size = new SizeF();
		int errCode = Na_getSize(mWatermarkHandle, size);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return size;
	}
	
	protected native int Na_getSize(long handle, SizeF size);
	
	public void release() throws PDFException {
		if (mWatermarkHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_release(mWatermarkHandle);
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		// Zeroed only after a successful native release, so a failed release leaves the handle
		// set.
		mWatermarkHandle = 0;
	}
	
	protected native int Na_release(long handle);

	
	public void insertToPage(PDFPage page) throws PDFException {
		if (mWatermarkHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (page == null || page.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Insertion leaves mWatermarkHandle set, so release() remains a separate step.
		int errCode = Na_insertToPage(mWatermarkHandle, page.getHandle());
		
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	protected native int Na_insertToPage(long handle, long pageHandle);
}
