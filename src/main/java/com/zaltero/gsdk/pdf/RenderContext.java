package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.LayerContext;

/**
 * Holds rendering state for a native render context: flags, matrix, halftone limit, options and
 * layer context. After release() the handle is 0, and every setter throws 9999.
 */
public class RenderContext {
	private long mRContextHandle = 0;
	
	protected native static int Na_create(Long handle);
	
	protected native int Na_release(long handle);
	
	protected native int Na_setFlags(long handle, int flags);
	
	protected native int Na_setMatrix(long handle, Matrix matrix);
	
	protected native int Na_setHalftoneLimit(long handle, int halftoneLimit);
	
	protected native int Na_setOption(long handle, int renderType, RenderOption renderOption);
	
	protected RenderContext(long handle) {
		mRContextHandle = handle;
	}
	
	/**
	 * Get a PDF renderer context handle.
	 * @return PDF renderer context handle.
	 */
	public long getHandle() {
		return mRContextHandle;
	}
	
	/**
	 * Create a PDF renderer context.
	 * @return PDF renderer context
	 * @throws PDFException
	 */
	public static RenderContext create() throws PDFException {
		// Out-parameter filled by Na_create. It is wrapped only when errCode is 0.
		Long handle = new Long(0);
		int errCode = Na_create(handle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		return new RenderContext(handle);
	}
	
	/**
	 * Destroys the current PDF renderer context.
	 * Once this method is called, the current PDF renderer context cannot be used.
	 * @throws PDFException
	 */
	public void release() throws PDFException {
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_release(mRContextHandle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		
		// Zeroing the handle makes a second release throw 9999 instead of passing a released
		// handle to native code.
		mRContextHandle = 0;
	}
	
	public static final int FLAG_ANNOT      = 0x0001;  //Annotations are rendered if this flag is set.
	public static final int FLAG_DROPOBJECTS= 0x0002;  //Don't draw Type3 glyphs if this flag is set.
	public static final int FLAG_NOWIDGET   = 0x0004;  //Don't draw form widget if this flag is set.
	//Don't transform form icon to fill the annot rect if this flag is set.
	public static final int FLAG_NOTTRANSFORMICON = 0x0008;  
	//Empty BitmapCache several seconds later to make the RAM not too big.
	public static final int FLAG_LIMITEDIMAGECACHE = 0x0010;
	//DONOT draw the digital signatures if this flag is set.
	public static final int FLAG_NOSIGNATURE = 0x0020;
	//A GaussianBlur filter is applied to make the signature intengibility if this flag is set.
	public static final int FLAG_SIGNATUREGUASSBLUR = 0x0040;
	public static final int FLAG_SIGNATUREGRAYSCALE = 0x0080;
	
	public static final int FLAG_OCGPRINT   = 0x0100; //All print layer/lock content is drawn if this flag is set.
	public static final int FLAG_OCGDESIGN  = 0x0200; //All design layer/lock content is drawn if this flag is set.
	public static final int FLAG_OCGEXPORT  = 0x0400; //All export layer/lock content is drawn if this flag is set.
	
	/**
	 * Set render flag. 
	 * @param renderFlag Render rendering flag, which allows the using 
	 * 		 of the FLAG_XXX flags defined
	 * @throws PDFException
	 */
	public void setFlags(int renderFlag) throws PDFException {
		// Flags are checked before the handle, so a negative value gives -9 even after release.
		// All FLAG_ bits fit in 0x07FF, so valid combinations stay positive. For example,
		// FLAG_ANNOT | FLAG_NOWIDGET = 0x0005.
		if (renderFlag < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_setFlags(mRContextHandle, renderFlag);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Set transform matrix. 
	 * @param matrix Transform matrix
	 * @throws PDFException
	 */
	public void setMatrix(Matrix matrix) throws PDFException {
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (matrix == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setMatrix(mRContextHandle, matrix);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	 
	/**
	 * Set the maximum unit in pixels of a line halftone construct.
	 * @param halftoneLimit The half tone limit to be set, measured 
	 *        in pixels(>=1)
	 * @throws PDFException
	 */
	public void setHalftoneLimit(int halftoneLimit) throws PDFException {
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Values below 1 are rejected with -9, matching the documented minimum of 1.
		if (halftoneLimit < 1) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setHalftoneLimit(mRContextHandle, halftoneLimit);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Set rendering option such as color option.
	 * @param renderType Object type defined
	 * @param renderOption Option to be set
	 * @throws PDFException
	 */
	public void setOption(int renderType, RenderOption renderOption) throws PDFException {
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Only renderOption is checked here. renderType is passed to native code as given.
		if (renderOption == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setOption(mRContextHandle, renderType, renderOption);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
	
	private native int Na_setLayerContext(long rcontextHandle, long layerContextHandle);
	
	/**
	 * Set layer context.
	 * @param layerContext Layer context to be set
	 * @throws PDFException
	 */
	public void setLayerContext(LayerContext layerContext) throws PDFException {
		if (mRContextHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A null layer context, or one whose handle is 0, is rejected with -9.
		if (layerContext == null || layerContext.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int errCode = Na_setLayerContext(mRContextHandle, layerContext.getHandle());
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
}
