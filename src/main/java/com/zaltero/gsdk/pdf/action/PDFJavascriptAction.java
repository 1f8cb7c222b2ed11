/*
 * Wraps a native JavaScript action, exposing its script text through a getter and a setter that
 * each reject a zero handle and throw any nonzero native status.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFJavascriptAction extends PDFAction {
	protected PDFJavascriptAction(long handle) {
		super(handle);
		actionType = TYPE_JAVASCRIPT;
	}
	
	public String getJavascript() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String javaScript = Na_getJavascript(dataHandle, err);
		if (err != 0) {
			throw new PDFException(err);
		}

		// A null script from the native side reads as "".
		if (javaScript == null) {
			return "";
		}
		return javaScript;
	}
	
	public void setJavascript(String javaScript) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Only null is refused; an empty script is passed through.
		if (javaScript == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int err = Na_setJavascript(dataHandle, javaScript);
		if (err != 0) {
			throw new PDFException(err);
		}
	}
	
	protected native String Na_getJavascript(long handle, Integer err);
	
	protected native int Na_setJavascript(long handle, String javaScript);
}
