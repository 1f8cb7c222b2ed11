/*
 * Wraps a native reset-form action, reading and writing the list of form field names it covers and
 * an integer flags value. Each method rejects a zero handle first and throws any nonzero native
 * status as a PDFException.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFResetFormAction extends PDFAction {
	protected PDFResetFormAction(long handle) {
		super(handle);
		actionType = TYPE_RESETFORM;
	}

	public String[] getFields() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer ret = new Integer(0);
		// The native array is returned unchanged, null included.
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

		// Rejects a null or empty array and then any null or whitespace-only entry, so {"a", null}
		// fails on its second element before any native call.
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

	public int getFlags() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A nonzero native status is thrown; otherwise the holder carries the flags.
		Integer flag = new Integer(-1);
		// The holder starts at -1, which is what comes back if a successful call leaves it
		// untouched.
		int ret = Na_getFlags(dataHandle, flag);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return flag.intValue();
	}

	public void setFlags(int flags) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// The flags value is passed through without validation.
		int ret = Na_setFlags(dataHandle, flags);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_getFlags(long handle, Integer flag);

	protected native int Na_setFlags(long handle, int flags);

	protected native String[] Na_getFields(long handle, Integer ret);

	protected native int Na_setFields(long handle, String[] fields, int count);
}
