/*
 * Wraps a native hide action, reading and writing the list of form field names it applies to and a
 * boolean hide flag. Each accessor rejects a zero handle first and throws any nonzero native
 * status as a PDFException.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFHideAction extends PDFAction {
	/**
	 * Passes the handle to the base constructor, then tags the object with the hide action type.
	 */
	protected PDFHideAction(long handle) {
		super(handle);
		actionType = TYPE_HIDE;
	}

	public String[] getFields() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer ret = new Integer(0);
		// The array from native code is returned as is, without replacing a null result with an
		// empty array.
		String[] fieldsList = Na_getFields(dataHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}

		return fieldsList;
	}

	public void setFields(String[] fields) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// Rejects a null or empty array, then any entry that is null or only whitespace; for
		// example {"name", "  "} fails at index 1 and nothing is sent.
		if (fields == null || fields.length == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].trim().length() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}

		int ret = Na_setFields(dataHandle, fields, fields.length);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	public boolean isHide() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A nonzero native status is thrown; otherwise the holder carries the flag.
		Boolean isHide = new Boolean(false);
		int ret = Na_isHide(dataHandle, isHide);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return isHide.booleanValue();
	}

	public void setHide(boolean isHide) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		int ret = Na_setHide(dataHandle, isHide);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_isHide(long handle, Boolean isHide);

	protected native int Na_setHide(long handle, boolean isHide);

	protected native String[] Na_getFields(long handle, Integer ret);

	protected native int Na_setFields(long handle, String[] fields, int count);
}
