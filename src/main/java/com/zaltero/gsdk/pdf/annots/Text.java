/*
 * Wraps a text markup annotation: it reads and sets the icon name and the open status, and
 * rebuilds the appearance. Every method rejects a zero handle first. The getters let a not-found
 * native status through, while the setters throw on any nonzero status.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class Text extends Markup {
	protected Text(long handle) {
		super(handle);
	}

	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The native call reports its status through this Integer; only codes other than 0 and
		// not-found become an exception.
		Integer ret = new Integer(0);
		String iconName = Na_GetIconName(mAnnotHandle, ret);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);
		
		return iconName;
	}

	/* Condition of exception
	 *  mAnnotHandle parameter is invalid.
	 */
	public boolean getOpenStatus() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// a distinct object, filled in by the native call
		Boolean status = new Boolean(false);
		// A not-found code is not an error here, so the unboxed status is returned in that case
		// too.
		int ret = Na_getOpenStatus(mAnnotHandle, status);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			 throw new PDFException(ret);

		return status;
	}

    /**
     * These are the standard icon names for this annotation. setIconName only checks that a name
     * is not blank, so these constants are not enforced.
     */
    public static final String ICONNAME_CHECKMARK	= "Checkmark";
    public static final String ICONNAME_CHECK		= "Check";
    public static final String ICONNAME_CIRCLE		= "Circle";
    public static final String ICONNAME_COMMENT		= "Comment";
    public static final String ICONNAME_CROSS		= "Cross";
    public static final String ICONNAME_HELP		= "Help";
    public static final String ICONNAME_INSERT		= "Insert";
    public static final String ICONNAME_KEY			= "Key";
    public static final String ICONNAME_NEWPARAGRAPH	= "NewParagraph";
    public static final String ICONNAME_NOTE			= "Note";
    public static final String ICONNAME_PARAGRAPH	= "Paragraph";
    public static final String ICONNAME_RIGHARROW	= "RightArrow";
    public static final String ICONNAME_RIGHPOINTER	= "RightPointer";
    public static final String ICONNAME_STAR			= "Star";
    public static final String ICONNAME_UPARROW		= "UpArrow";
    public static final String ICONNAME_UPLEFTARROW	= "UpLeftArrow";
    
	/* Condition of exception
	 *  iconName parameter is invalid.
	 */
	public void setIconName(String iconName) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// trim().length() < 1 rejects null, "" and whitespace-only names such as " ". The name is
		// passed on untrimmed.
		if (iconName == null || iconName.trim().length() < 1) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setIconName(mAnnotHandle, iconName);
		if (ret != 0)
			 throw new PDFException(ret);
	}

	/* Condition of exception
	 *  1.mAnnotHandle parameter is invalid.
	 */
	public void setOpenStatus(boolean open) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Any nonzero code fails here, including not-found, unlike getOpenStatus, which tolerates
		// it.
		int ret = Na_setOpenStatus(mAnnotHandle, open);
		if (ret != 0)
			 throw new PDFException(ret);
	}
	
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Any nonzero native code is thrown, with no not-found exception as the getters have.
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
			throw new PDFException(ret);
	}
}
