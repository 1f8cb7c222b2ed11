/*
 * Wraps a native named action whose only property is its name string, read and written through
 * native calls guarded by a zero-handle check and a status check.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFNamedAction extends PDFAction {
	protected PDFNamedAction(long handle) {
		super(handle);
		actionType = TYPE_NAMED;
	}

	public String getName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer ret = new Integer(0);
		String name = Na_getName(dataHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}

		// A null name from native code reads as "".
		if (name == null) {
			return "";
		}

		return name;
	}

	public void setName(String name) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// Only null is refused; "" reaches the native side.
		if (name == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setName(dataHandle, name);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native String Na_getName(long handle, Integer ret);

	protected native int Na_setName(long handle, String name);
}
