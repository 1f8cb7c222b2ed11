/*
 * Drives a step-wise native operation: callers repeat continueProgress until it returns FINISHED,
 * may poll getPercent, then call release. A handle equal to FINISHED_HANDLE stands for work
 * already complete, so both queries answer without native calls and release skips the native free.
 * Annotation and form-control handles set from package code are passed along to the native
 * release.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class Progress {
	
	public final static int TOBECONTINUED = 1;
	
	public final static int FINISHED = 2;
	
	public final static int ROLLBACK = 3;
	
	protected Progress(long handle) {
		mProgressHandle = handle;
	}
	
	protected  void setAnnotHandle(long handle){
		mAnnotHandle = handle;
	}
	
	protected  void setFormControlHandle(long handle){
		mFormControlHandle = handle;
	}
	
	private long mProgressHandle = 0;
	
	private long mAnnotHandle = 0;
	
	private long mFormControlHandle = 0;
	
	// Handle of a progress that is already finished.
	protected final static long FINISHED_HANDLE = -1;
	
	protected native int Na_continue(long handle, int timeout);
	
	protected native int Na_getPercent(long handle, Integer percent);
	
	protected native int Na_release(long handle, long annotHandle, long formControlHandle);
	
	public int continueProgress(int timeout) throws PDFException {
		if (timeout < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		if (mProgressHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// An already-finished progress reports FINISHED without touching native code, whatever the
		// timeout.
		if (mProgressHandle == FINISHED_HANDLE) {
			return FINISHED;
		}
		
		int continueCode = Na_continue(mProgressHandle, timeout);
		
		// Only TOBECONTINUED and FINISHED are returned; any other code, ROLLBACK (3) included, is
		// thrown as a PDFException.
		if (continueCode != TOBECONTINUED && continueCode != FINISHED) {
			throw new PDFException(continueCode);
		}
		
		return continueCode;
	}
	
	public int getPercent() throws PDFException {
		if (mProgressHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (mProgressHandle == FINISHED_HANDLE) {
			return 100;
		}
		
		Integer percent = new Integer(0);
		int nRet = Na_getPercent(mProgressHandle, percent);
		if (nRet != 0) {
			throw new PDFException(nRet);
		}
		
		return percent;
	}
	
	public void release(){
		// Never throws: a zero or finished handle skips the native call, and the native return
		// code is ignored; all three fields are then reset, so a second release does nothing.
		if (mProgressHandle != 0 && mProgressHandle != FINISHED_HANDLE) {
			Na_release(mProgressHandle, mAnnotHandle, mFormControlHandle);
		}
		
		mProgressHandle = 0;
		mAnnotHandle = 0;
		mFormControlHandle = 0;
	}
}
