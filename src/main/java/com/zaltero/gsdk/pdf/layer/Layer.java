package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * Wrapper over a native layer handle. The constructor is private, so LayerNode.getLayer reaches it
 * by reflection.
 */
public class Layer 
{
	private long handle = 0L;
	
	private Layer(long handle)
	{
		this.handle = handle;
	}
	public long getHandle()
	{
		return handle;
	}
	
	/**
	 * Get layer name
	 * @return
	 * @throws PDFException
	 */
	public String getName() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// This is a fresh Integer rather than a cached boxed value, because the native call
		// reports its status through this holder. If the status is non-zero, the name is discarded
		// and the call throws.
		Integer ret = new Integer(0);
		String name = Na_getName(handle, ret);
		if(ret.intValue() != 0)
		{
			throw new PDFException(ret);
		}
		
		return name;
	}
	/**
	 * Judge whether the layer can be used in the page
	 * @param page 	[in] Instance of PDFPage.
	 * @return
	 * <ul>
	 * <li>true    the layer is in the page
	 * <li>false   the layer is not in the page
	 * </ul>
	 * @throws PDFException 
	 */
	public boolean isInPage(PDFPage page) throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(page==null || page.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// This holder is filled by the native call and returned only when the status is 0.
		Boolean isInPage = new Boolean(false);
		int ret = Na_isInPage(handle, page.getHandle(), isInPage);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return isInPage;
	}
	
	public boolean hasIntent(String intent) throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(intent==null || intent.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Boolean hasIntent = new Boolean(false);
		int ret = Na_hasIntent(handle, intent, hasIntent);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return hasIntent;
	}
	
	private native String Na_getName(long layerHandle, Integer ret);
	private native int Na_isInPage(long layerHandle, long pageHandle, Boolean isInPage);
	private native int Na_hasIntent(long layerHandle, String intent, Boolean hasIntent);
}
