/*
 * Base for PDF objects held as a native object handle paired with the owning document. release
 * passes both handles to native code and throws a PDFException carrying any nonzero native status.
 */
package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class PDFObject
{
	protected long mObjHandle = 0L;
	protected PDFDocument mDocument = null;
	
	protected PDFObject(PDFDocument doc, long handle)
	{
		mObjHandle = handle;
		mDocument = doc;
	}
	
	public long getHandle()
	{
		return mObjHandle;
	}
	
	public void release() throws PDFException
	{
		if(mDocument==null||mDocument.getHandle()==0||mObjHandle==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_release(mDocument.getHandle(), mObjHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_release(long docHandle, long objHandle);
}
