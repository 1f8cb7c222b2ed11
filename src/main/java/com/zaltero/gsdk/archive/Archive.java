/*
 * Owns one native archive handle. create obtains the handle, loadData fills the archive from a
 * byte array, getData reads its bytes back, and release frees it. Each instance method refuses a
 * zero handle with ERRCODE_INVALIDHANDLE.
 */
package com.zaltero.gsdk.archive;

import com.zaltero.gsdk.PDFException;

public class Archive
{
	protected long mArchiveHandle = 0;
	
	protected Archive(long handle)
	{
		mArchiveHandle = handle;
	}
	
	public long getHandle()
	{
		return mArchiveHandle;
	}
	
	protected static native int Na_create(Long result);
	
	public static Archive create() throws PDFException
	{
		// The new handle is read from this boxed Long after the native call and unboxed into the
		// constructor.
		Long result = new Long(0);
		int ret = Na_create(result);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		
		return new Archive(result);
	}
	
	protected native int Na_release(long handle);
	
	public void release() throws PDFException
	{
		if (mArchiveHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_release(mArchiveHandle);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		// Zeroing the handle makes later calls, including a second release, throw
		// ERRCODE_INVALIDHANDLE.
		mArchiveHandle = 0;
	}
	
	protected native byte[] Na_getData(long handle, Integer result);
	
	public byte[] getData() throws PDFException
	{
		if (mArchiveHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call returns the bytes and reports its status through this Integer.
		Integer ret = new Integer(0);
		byte[] byteArray = Na_getData(mArchiveHandle, ret);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return byteArray;
	}
	
	protected native int Na_loadData(long handle, byte[] data);
	
	public void loadData(byte[] data) throws PDFException
	{
		if (mArchiveHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// An empty array such as new byte[0] is rejected like null.
		if (data == null || data.length == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_loadData(mArchiveHandle, data);
		if (ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
}
