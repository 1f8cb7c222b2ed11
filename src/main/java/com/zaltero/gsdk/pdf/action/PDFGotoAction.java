/*
 * Wraps a native go-to action. The constructor marks its type as TYPE_GOTO. Both accessors first
 * check the inherited dataHandle, then hand a PDFDestination to a native call, and turn any
 * nonzero return into a PDFException carrying that code.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFGotoAction extends PDFAction {
	protected PDFGotoAction(long handle) {
		super(handle);
		actionType = TYPE_GOTO;
	}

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

		// The destination starts empty and the native call fills it in place; it is returned only
		// when that call gives 0.
		PDFDestination destination = new PDFDestination();
		int ret = Na_getDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return destination;
	}

	protected native int Na_setDestination(long handle,
			PDFDestination destination);

	protected native int Na_getDestination(long handle,
			PDFDestination destination);
}
