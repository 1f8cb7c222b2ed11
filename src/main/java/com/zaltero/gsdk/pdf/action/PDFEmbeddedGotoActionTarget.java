/*
 * Wraps one native embedded go-to target, held as a long handle, and forwards each read or write
 * of its relationship, file name, destination name, annotation name, page index, annotation index
 * and next-target link to a matching native method. Every public method except getHandle first
 * rejects a zero handle and turns any nonzero native status into a PDFException carrying that
 * code. Results other than the return value come back through a boxed holder that is passed to the
 * native call and read after it returns. Targets chain through getNextTarget and setNextTarget,
 * and release zeroes the handle so that later calls fail.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFEmbeddedGotoActionTarget {
	/**
	 * Zero means there is no native object, either because none was set or because release
	 * succeeded; each public method except getHandle checks it before calling native code.
	 */
	protected long dataHandle = 0;
	
	protected PDFEmbeddedGotoActionTarget(long handle) {
		this.dataHandle = handle;
	}
	
	public long getHandle() {
		return dataHandle;
	}
	
    /**
     * Builds a native target from all six values in one call; the status is the return value, and
     * the new handle is read from the holder afterwards.
     */
    public static PDFEmbeddedGotoActionTarget create(String relationship, String fileName, String destName, String annotName, int pageIndex, int annotIndex) throws PDFException {
    	// A new Long, not Long.valueOf, gives this call its own holder object instead of a cached
    	// instance shared across the JVM.
    	Long targetHandle = new Long(0);
    	int ret =Na_createNewTarget(relationship, fileName, destName, annotName, pageIndex, annotIndex, targetHandle);
    	if (ret != 0) {
    		throw new PDFException(ret);
    	}
    	
    	// A success status with the holder still at 0 yields null instead of a wrapper around an
    	// empty handle.
    	if (targetHandle == 0) {
    		return null;
    	}
    	
    	return new PDFEmbeddedGotoActionTarget(targetHandle);
    }
    
	/**
	 * Each call builds a fresh wrapper around the handle the native side reports, so two calls
	 * give two distinct objects; null means the chain ends here.
	 */
	public PDFEmbeddedGotoActionTarget getNextTarget() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Long nextTargetHandle = new Long(0);
		int ret = Na_getNextTarget(dataHandle, nextTargetHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		if (nextTargetHandle == 0) {
			return null;
		}
		
		return new PDFEmbeddedGotoActionTarget(nextTargetHandle);
	}
	
	public void setNextTarget(PDFEmbeddedGotoActionTarget target) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A null target, or one already released so that its handle is 0, is refused before any
		// link is made.
		if (target == null || target.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setNextTarget(dataHandle, target.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * A nonzero status in the err holder is thrown; a null string from native code is returned as
	 * "", so callers never get null from this or the other string getters.
	 */
	public String getRelationship() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String relationShip = Na_getRelationship(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (relationShip == null) {
			return "";
		}
		return relationShip;
	}
	
	/**
	 * Only null is refused; an empty string is passed on to the native side.
	 */
	public void setRelationship(String relationship) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (relationship == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int err = Na_setRelationship(dataHandle, relationship);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	public String getFileName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String fileName = Na_getFileName(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (fileName == null) {
			return "";
		}
		return fileName;
	}
	
	public void setFileName(String fileName) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (fileName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int err = Na_setFileName(dataHandle, fileName);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	public String getDestName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String destName = Na_getDestName(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (destName == null) {
			return "";
		}
		return destName;
	}
	
	public void setDestName(String destName) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (destName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int err = Na_setDestName(dataHandle, destName);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	public String getAnnotName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String annotName = Na_getAnnotName(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (annotName == null) {
			return "";
		}
		return annotName;
	}
	
	public void setAnnotName(String annotName) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (annotName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int err = Na_setAnnotName(dataHandle, annotName);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	public int getPageIndex() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Seeded with -1, so -1 is returned if the native call reports success without writing an
		// index.
		Integer pageIndex = new Integer(-1);
		int ret = Na_getPageIndex(dataHandle, pageIndex);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return pageIndex;
	}
	
	/**
	 * No range check is made here; a bad index shows up only as a nonzero native status.
	 */
	public void setPageIndex(int pageIndex) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setPageIndex(dataHandle, pageIndex);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	public int getAnnotIndex() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// As with the page index, -1 comes back if a successful native call leaves the holder
		// unset.
		Integer annotIndex = new Integer(-1);
		int ret = Na_getAnnotIndex(dataHandle, annotIndex);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return annotIndex;
	}
	
	public void setAnnotIndex(int annotIndex) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setAnnotIndex(dataHandle, annotIndex);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * The handle is cleared only after a successful native release, so a failed release leaves the
	 * wrapper usable, and a second release throws the invalid-handle error.
	 */
	public void release() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		dataHandle = 0;
	}	
	
	/**
	 * Static because no handle exists yet when it runs, unlike every other native method here.
	 */
	protected native static int Na_createNewTarget(String relationship, String fileName, String destName, String annotName, int pageIndex, int annotIndex, Long targetHandle);
	
	protected native int Na_getNextTarget(long handle, Long nextTargetHandle);
	
	protected native int Na_setNextTarget(long handle, long nextTargetHandle);
	
	protected native String Na_getRelationship(long handle, Integer err);
	
	protected native int Na_setRelationship(long handle, String relationship);
	
	protected native String Na_getFileName(long handle, Integer err);
	
	protected native int Na_setFileName(long handle, String fileName);	
	
	protected native String Na_getDestName(long handle, Integer err);
	
	protected native int Na_setDestName(long handle, String destName);	
	
	protected native String Na_getAnnotName(long handle, Integer err);
	
	protected native int Na_setAnnotName(long handle, String annotName);
	
	protected native int Na_getPageIndex(long handle, Integer pageIndex);

	protected native int Na_setPageIndex(long handle, int pageIndex);

	protected native int Na_getAnnotIndex(long handle, Integer annotIndex);
	
	protected native int Na_setAnnotIndex(long handle, int annotIndex);

	protected native int Na_release(long handle);
}
