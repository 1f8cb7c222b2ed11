package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * The visibility state of a document's layers for one usage. It holds the native context handle
 * and its document until release.
 */
public class LayerContext 
{
	public static final int USAGETYPE_VIEW = 0;
	public static final int USAGETYPE_DESIGN = 1;
	public static final int USAGETYPE_PRINT = 2;
	public static final int USAGETYPE_EXPORT = 3;
	
	private long handle = 0L;
	private PDFDocument pdfDocument = null;
	
	private LayerContext(long handle, PDFDocument pdfDocument)
	{
		this.handle = handle;
		this.pdfDocument = pdfDocument;
	}
	
	public long getHandle()
	{
		return handle;
	}
	
	/**
	 * Release the LayerContext object. It will be invalid after release
	 * @throws PDFException
	 */
	public void release() throws PDFException
	{
		// A released context has handle 0, so every method throws 9999, including a second
		// release.
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(handle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// Cleared only after the native release succeeds. If it fails, the handle stays set and
		// release can be tried again.
		handle = 0L;
		pdfDocument = null;
	}
	
	/**
	 * Get the Document associated with this layer context
	 * @return
	 * @throws PDFException
	 */
	public PDFDocument getDocument() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Returns the document given at construction; native code is not asked. Once released, the
		// handle check above throws first.
		return pdfDocument;
	}
	/**
	 * Get the usage type of the layer context
	 * @return The usage type of the layer context.
	 * @throws PDFException
	 * <pre>
	 * Usage type value defined as follows :
	 * 	USAGETYPE_VIEW (The layer context is used for viewing)
	 * 	USAGETYPE_DESIGN (The layer context is used for design)
	 *  USAGETYPE_PRINT (The layer context is used for printing)
	 *  USAGETYPE_EXPORT (The layer context is used for export)
	 *  </pre>
	 */
	public int getUsageType() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// -1 is outside USAGETYPE_VIEW..USAGETYPE_EXPORT (0..3), so a value the native call never
		// wrote cannot pass for a valid type.
		Integer usType = new Integer(-1);
		int ret = Na_getUsageType( handle, usType);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return usType;
	}
	
	/**
	 * Reset the layer context,
	 * 		set the state of the layer to the initial state specified in the PDF document.
	 * @throws PDFException
	 */
	public void reset() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_reset(handle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the visible status of the specified layer in layer context
	 * @param layer [in] Instance of Layer object.
	 * @return
	 * <ul>
	 * <li>true    the layer is visible
	 * <li>false   the layer is hidden
	 * </ul>
	 * @throws PDFException
	 */
	public boolean isVisible(Layer layer) throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The layer must still hold a native handle. A null or zero-handle layer is an argument
		// error (-9), separate from the 9999 for this context.
		if(layer==null || layer.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Boolean visible = new Boolean(false);
		int ret = Na_isVisible(handle, layer.getHandle(), visible);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return visible;
	}
	/**
	 * Set the visible status of the specified layer in layer context
	 * @param layer  [in] Instance of Layer object.
	 * @param visible   Specifies the visible status of layer to be set.
	 * <ul>
	 * <li>true    the layer is visible
	 * <li>false   the layer is hidden
	 * </ul>
	 * @throws PDFException
	 */
	public void setVisible(Layer layer, boolean visible) throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(layer==null || layer.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setVisible(handle, layer.getHandle(), visible);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
	}

	
	private native int Na_release(long contextHandle);
	private native int Na_getUsageType(long contextHandle, Integer usType);
	private native int Na_reset(long contextHandle);
	private native int Na_isVisible(long contextHandle, long layerHandle, Boolean visible);
	private native int Na_setVisible(long contextHandle, long layerHandle, boolean visible);
}
