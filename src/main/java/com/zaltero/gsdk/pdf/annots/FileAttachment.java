/*
 * File attachment annotation wrapper: its icon name is limited to four fixed names, and it links
 * to a PDFAttachment by native handle. setAttachment passes an attachment's handle down, while
 * getAttachment receives a handle and wraps it in a new PDFAttachment through reflection. Every
 * public method first rejects a zero annotation handle with ERRCODE_INVALIDHANDLE and throws on
 * any other nonzero native status.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

public class FileAttachment extends Markup {
    /**
     * The only icon names setIconName accepts; the match is exact and case-sensitive.
     */
    public static final String ICONNAME_GRAPH		= "Graph";
    public static final String ICONNAME_PAPERCLIP	= "Paperclip";
    public static final String ICONNAME_PUSHPIN 	= "PushPin";
    public static final String ICONNAME_TAG			= "Tag";

	protected FileAttachment(long handle) {
		super(handle);
	}
	public void setIconName(String iconName) throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A null name fails every equals check and is rejected, as is "paperclip", since it
		// differs in case from "Paperclip".
		if (!ICONNAME_GRAPH.equals(iconName) && !ICONNAME_PAPERCLIP.equals(iconName)
				&& !ICONNAME_PUSHPIN.equals(iconName) && !ICONNAME_TAG.equals(iconName)) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setIconName(mAnnotHandle, iconName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	public String getIconName() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

        // The native status comes back through ret; ERRCODE_NOTFOUND is tolerated and the name
        // from Na_GetIconName is returned as is, without checking it against the four constants.
        Integer ret =  new Integer(0);
		String iconName = Na_GetIconName(mAnnotHandle, ret);
		if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret.intValue());
		}

		return iconName;
	}
	public void setAttachment(PDFAttachment attachment) throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// A zero handle counts as invalid input, so a PDFAttachment without a native object is
		// refused before the native call.
		if (attachment == null || attachment.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setAttachment(mAnnotHandle, attachment.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return;
	}
	public PDFAttachment getAttachment() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// The native getter reports the attachment's handle through attachHandle; on
		// ERRCODE_NOTFOUND no wrapper is built and null is returned.
		Long attachHandle = new Long(0);
		int ret = Na_getAttachment(mAnnotHandle, attachHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}

		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}

		// If reflection fails, the exception is printed and swallowed, so the caller gets null
		// just as when no attachment exists.
		PDFAttachment attach = null;
		try{
			attach = createAttachment(attachHandle.longValue());
		}catch(Exception e){
			e.printStackTrace();
		}

		return attach;
	}

	// Wraps a native handle through the non-public PDFAttachment(long) constructor.
	private PDFAttachment createAttachment(final long handle) throws Exception {
		Class<PDFAttachment> clazz = PDFAttachment.class;
		Class<?>[] args = {long.class};

		// getDeclaredConstructor finds the constructor whatever its access; setAccessible(false)
		// afterwards resets only this Constructor object's flag.
		Constructor<PDFAttachment> constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] object = {handle};
		PDFAttachment attach = constructor.newInstance(object);
		constructor.setAccessible(false);
		return attach;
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

	protected native int Na_setAttachment(long base, long ath);
	protected native int Na_getAttachment(long base, Long attachHandle);
}
