/*
 * Ink annotation wrapper that reads and writes its ink list as a PDFPath. getInkList gets a native
 * path handle and wraps it in a new PDFPath through reflection, while setInkList passes an
 * existing path's handle down. Each public method first rejects a zero annotation handle with
 * ERRCODE_INVALIDHANDLE.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;

import java.lang.reflect.Constructor;

public class Ink extends Markup {
    protected Ink(long handle) {
        super(handle);
    }

	// Wraps a native handle through the non-public PDFPath(long) constructor.
	private PDFPath createPath(long handle) throws Exception {
		Class<PDFPath> clazz = PDFPath.class;
		Class<?>[] args = {long.class};

		// getDeclaredConstructor reaches the constructor whatever its access level; access is
		// switched back off on this Constructor object once the instance exists.
		Constructor<PDFPath> constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] object = {handle};
		PDFPath path = constructor.newInstance(object);
		constructor.setAccessible(false);
		return path;
	}
	
	public PDFPath getInkList() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// The path handle comes back through pathHandle; ERRCODE_NOTFOUND means no ink list and
		// yields null.
		Long pathHandle = new Long(0);
		int ret = Na_getInkList(mAnnotHandle, pathHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}

		// A reflection failure is printed and swallowed, so null can also mean the wrapper could
		// not be built.
		PDFPath path = null;
		try{
			path = createPath(pathHandle.longValue());
		}catch(Exception e){
			e.printStackTrace();
		}

		return path;
	}

    public void setInkList(PDFPath path) throws PDFException  {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only a null path is rejected; its handle goes to native code without a zero check.
        if (path == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setInkList(mAnnotHandle, path.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

	public void resetAppearance() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return;
	}

	protected native int Na_getInkList(long base, Long ink);
	protected native int Na_setInkList(long base, long ink);
}
