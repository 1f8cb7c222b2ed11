/*
 * Wraps a native import-data action whose one property is an attachment. The attachment is read
 * back as a new PDFAttachment wrapper and written by passing that attachment's handle. Every call
 * first rejects a zero handle and converts nonzero native statuses to PDFException.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFImportDataAction extends PDFAction {
	protected PDFImportDataAction(long handle) {
		super(handle);
		actionType = TYPE_IMPORTDATA;
	}

	public PDFAttachment getAttachment() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Long attachHandle = new Long(0);
		int ret = Na_getAttachment(dataHandle, attachHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		// A successful call that leaves the handle at 0 means no attachment is set, and null is
		// returned.
		if (attachHandle == 0) {
			return null;
		}

		PDFAttachment attach = null;
		// If building the wrapper throws, the stack trace is printed and -1 is thrown, so null
		// means only that there is no attachment.
		try {
			attach = createAttachment(attachHandle);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PDFException(PDFException.ERRCODE_ERROR);
		}
		return attach;
	}

	public void setAttachment(PDFAttachment attachment) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A released attachment, whose handle is 0, is refused along with null.
		if (attachment == null || attachment.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setAttachment(dataHandle, attachment.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	protected native int Na_getAttachment(long handle, Long attachHandle);

	protected native int Na_setAttachment(long handle, long attachHandle);
}
