/*
 * Wraps a native launch action with an attachment, a file name, a default path, an operation, a
 * parameters string and a new-window flag, each read and written through its own native method.
 * Every public method first rejects a zero handle and turns a nonzero native status into a
 * PDFException. String getters read their status through an Integer holder and map a null result
 * to "", while string setters refuse only null.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFLaunchAction extends PDFAction {
	protected PDFLaunchAction(long handle) {
		super(handle);
		// After the base constructor takes the handle, the inherited type field is set to launch.
		actionType = TYPE_LAUNCH;
	}
	
	public PDFAttachment getAttachment() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// The holder starts at 0, and a 0 after a successful call is read as no attachment, giving
		// null.
		Long attachHandle = new Long(0);
		int ret = Na_getAttachment(dataHandle, attachHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		if (attachHandle == 0) {
			return null;
		}

		PDFAttachment attach = null;
		// A failure while wrapping the handle is printed and thrown as -1, so a null result means
		// only that there is no attachment.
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
		
		// Only null is checked here; unlike the import-data action, an attachment whose handle is
		// 0 is still sent to the native side.
		if (attachment == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setAttachment(dataHandle, attachment.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * The status comes back through err and the name as the return value; a nonzero status is
	 * thrown before the name is looked at.
	 */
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

		// An empty name is accepted; only null is refused.
		if (fileName == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int err = Na_setFileName(dataHandle, fileName);
		if (err != 0) {
			throw new PDFException(err);
		}
	}

	/**
	 * Same holder pattern as getFileName: a nonzero err is thrown, and null is read as "".
	 */
	public String getDefaultPath() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer err = new Integer(0);
		String defaultPath = Na_getDefaultPath(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (defaultPath == null) {
			return "";
		}
		return defaultPath;
	}

	public void setDefaultPath(String defaultPath) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (defaultPath == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int err = Na_setDefaultPath(dataHandle, defaultPath);
		if (err != 0) {
			throw new PDFException(err);
		}
	}

	/**
	 * Returns the stored operation string, or "" when the native side gives null; no check is made
	 * on its content.
	 */
	public String getOperation() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer err = new Integer(0);
		String operation = Na_getOperation(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (operation == null) {
			return "";
		}
		return operation;
	}

	/**
	 * Any non-null operation text is forwarded as is; it is not compared against a set of allowed
	 * values here.
	 */
	public void setOperation(String operation) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (operation == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int err = Na_setOperation(dataHandle, operation);
		if (err != 0) {
			throw new PDFException(err);
		}
	}

	/**
	 * Same pattern again: status through err, and null mapped to "".
	 */
	public String getParameters() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		Integer err = new Integer(0);
		String parameters = Na_getParameters(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		if (parameters == null) {
			return "";
		}
		return parameters;
	}

	/**
	 * Null is refused, while "" is sent through to native code.
	 */
	public void setParameters(String parameters) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		if (parameters == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int err = Na_setParameters(dataHandle, parameters);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	public boolean isNewWindow() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A nonzero native status is thrown; otherwise the holder carries the flag.
		Boolean isNewWindow = new Boolean(false);
		// The holder is a fresh Boolean rather than the shared Boolean.FALSE, and false comes back
		// if a successful call leaves it untouched.
		int ret = Na_isNewWindow(dataHandle, isNewWindow);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return isNewWindow.booleanValue();
	}
	
	/**
	 * A zero handle throws 9999, and a nonzero native status is thrown.
	 */
	public void setNewWindow(boolean isNewWindow) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The flag is passed as a primitive, so no holder is needed for writing.
		int ret = Na_setNewWindow(dataHandle, isNewWindow);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_getAttachment(long handle, Long attachHandle);
	
	protected native int Na_setAttachment(long handle, long attachHandle);
	
	protected native String Na_getFileName(long handle, Integer err);

	protected native int Na_setFileName(long handle, String fileName);

	protected native String Na_getDefaultPath(long handle, Integer err);

	protected native int Na_setDefaultPath(long handle, String defaultPath);

	protected native String Na_getOperation(long handle, Integer err);

	protected native int Na_setOperation(long handle, String operation);

	protected native String Na_getParameters(long handle, Integer err);

	protected native int Na_setParameters(long handle, String parameters);

	protected native int Na_isNewWindow(long handle, Boolean isNewWindow);

	protected native int Na_setNewWindow(long handle, boolean isNewWindow);
}
