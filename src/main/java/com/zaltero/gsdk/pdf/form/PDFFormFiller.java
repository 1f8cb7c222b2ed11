/*
 * Wraps a native form-filler handle and forwards highlight settings to native code, turning any
 * nonzero native status into a PDFException. Package code builds instances with the owning form
 * and handle. Both instance methods reject a zero handle before calling native code, while the
 * static action-handler setter needs only a document handle and no instance.
 */
package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;

public class PDFFormFiller 
{
	/**
	 * Zero means no native filler; setHighlightColor and showHighlight both check for it first.
	 */
	private long mformFillerHandle = 0L;
	private PDFForm mForm = null;
	protected PDFFormFiller(PDFForm form, long handle)
	{
		this.mForm = form;
		this.mformFillerHandle = handle;
	}
	public long getHandle()
	{
		return this.mformFillerHandle;
	}
	
	public static void setActionHandler(long docHandle, FormActionHandler actionHandler) throws PDFException
	{
		// A null handler or zero document handle is rejected here, so it never reaches native
		// code.
		if(actionHandler == null || docHandle == 0L){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_setActionHandler(docHandle, actionHandler);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	public void setHighlightColor(int fieldType, long color) throws PDFException
	{
		if(mformFillerHandle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_setHighlightColor(mformFillerHandle, fieldType, color);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	public void showHighlight(boolean show) throws PDFException
	{
		if(mformFillerHandle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_showHighlight(mformFillerHandle, show);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected static native int Na_setActionHandler(long docHandle, FormActionHandler actionHandler);
	protected native int Na_setHighlightColor(long handle, int fieldType, long color);
	protected native int Na_showHighlight(long handle, boolean show);
}
