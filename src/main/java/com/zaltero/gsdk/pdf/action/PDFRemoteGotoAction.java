/*
 * Wraps a native remote go-to action holding a destination, a target file name and a destination
 * name. The destination is exchanged as a whole PDFDestination object passed to native code. The
 * two names are strings whose status comes back through an Integer holder. Each method rejects a
 * zero handle first and throws any nonzero native status.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFRemoteGotoAction extends PDFAction {
	protected PDFRemoteGotoAction(long handle) {
		super(handle);
		actionType = TYPE_REMOTEGOTO;
	}

	/**
	 * A zero handle, a null destination or a nonzero native status raises an exception here.
	 */
	public void setDestination(PDFDestination destination) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (destination == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	public PDFDestination getDestination() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A new PDFDestination is given to the native side to fill, and a failed read is thrown.
		PDFDestination destination = new PDFDestination();
		int ret = Na_getDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		// Each call returns a new object, so two reads give distinct instances.
		return destination;
	}

	public String getFileName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer ret = new Integer(0);
		// The status is read from ret after the call; a nonzero value is thrown before the name is
		// used, and null becomes "".
		String fileName = Na_getFileName(dataHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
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

		// Only null is refused; an empty file name is sent on.
		if (fileName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setFileName(dataHandle, fileName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	public String getDestName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer ret = new Integer(0);
		// Like getFileName: a nonzero status is thrown, and null is returned as "".
		String destName = Na_getDestName(dataHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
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

		// Null is refused; any other string, including "", is forwarded.
		if (destName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setDestName(dataHandle, destName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Both destination methods take the object itself rather than a handle.
	 */
	protected native int Na_setDestination(long handle,
			PDFDestination destination);

	protected native int Na_getDestination(long handle,
			PDFDestination destination);

	protected native String Na_getFileName(long handle, Integer ret);

	protected native int Na_setFileName(long handle, String fileName);

	protected native String Na_getDestName(long handle, Integer ret);

	protected native int Na_setDestName(long handle, String destName);
}
