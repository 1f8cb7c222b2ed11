package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * Submit Form Action Class.
 * It is a subclass of PDFAction.
 * You can get attachment, fields, flags of this action, and so on.
 */
public class PDFSubmitFormAction extends PDFAction {
	/**
	 * Bit masks for getFlags and setFlags, combined with |. For example FLAGS_INCLUDE |
	 * FLAGS_GETMETHOD gives 0x09. All values fit in an int, so they can be cast for setFlags.
	 */
	public static final long FLAGS_INCLUDE = 0x01; /**< Include/exclude the fields listed in values to the submitted Data. */
	public static final long FLAGS_INCLUDENOVALUEFIELDS = 0x02; /**< Include/exclude field which own no value to the submitted data. */
	public static final long FLAGS_EXPORTFORMAT = 0x04; /**< Whether submit form data using .FDF format or PDF format. */
	public static final long FLAGS_GETMETHOD = 0x08; /**< Submit using GET or POST method. */
	public static final long FLAGS_SUBMITCOORDINATES = 0x10; /**< Whether submit mouse offset within the field. */
	public static final long FLAGS_XFDF = 0x20; /**< Export form data using .xdf or .fdf/PDF format. */
	public static final long FLAGS_INCLUDEAPPENDSAVES = 0x40; /**< Include incremental updates to file. */
	public static final long FLAGS_INCLUDEANNOTATIONS = 0x80; /**< Include PDF annotation facility when exporting form as XFDF. */
	public static final long FLAGS_SUBMITPDF = 0x100; /**< Include PDF when exporting form data as FDF. */
	public static final long FLAGS_CANONICALFORMAT = 0x200; /**< Use canonical format when exporting in XFDF. */
	public static final long FLAGS_EXCLNONUSERANNOTS = 0x400; /**< Do not included non-user annotations when exporting XFDF format. */
	public static final long FLAGS_EXCLFKEY = 0x800; /**< Do not included F key when exporting as XFDF format. */
	public static final long FLAGS_EMBEDFORM = 0x2000; /**< Do not included label of submitted field. */
	/**
	 * Constructor.
	 * 
	 * @param handle Handle of the action.
	 */
	protected PDFSubmitFormAction(long handle) {
		super(handle);
		// Fixed type code for this action class, assigned after the base constructor has run.
		actionType = TYPE_SUBMITFORM;
	}

	/**
	 * Get file attachment from the submit form action.
	 * 
	 * @return If the action has own file attachment, then it will return corresponding PDFAttachment object.
	 * Otherwise, it will return null.
	 * 
	 * @throws PDFException If the action object is dismissed.
	 */
	public PDFAttachment getAttachment() throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Boxed out-parameter for the native call. A handle of 0 means the action has no
		// attachment.
		Long attachHandle = new Long(0);
		int ret = Na_getAttachmentHandle(dataHandle, attachHandle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		if(attachHandle == 0) {
			return null;
		}
		
		PDFAttachment attach = null;
		
		// A failure while wrapping the handle is printed and thrown as -1, so null means only that
		// there is no attachment.
		try {
			attach = this.createAttachment(attachHandle);
		} catch(Exception e) {
			e.printStackTrace();
			throw new PDFException(PDFException.ERRCODE_ERROR);
		}
		
		return attach;
	}
	
	/**
	 * Set attachment for the submit form action.
	 * 
	 * @param attachment [in] The attachment object per set.
	 * 
	 * @throws PDFException If the action object is dismissed or \a attachment is null.
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(attachment == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setAttachmentHandle(dataHandle, attachment);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get submitted field list.
	 * 
	 * @return Returns a list of fields that you want to be submit.
	 * 
	 * @throws PDFException If the action object is dismissed.
	 */
	public String[] getFields() throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		String[] fieldsList = Na_getFields(dataHandle, ret);
		// Any nonzero status throws, even when a list came back. Otherwise the list is returned as
		// the native call gave it.
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return fieldsList;
	}
	
	/**
	 * Set submitted field list.
	 * 
	 * @param fields [in] A list of fields that you want to be submit.
	 * 
	 * @throws PDFException If the action object is dismissed or \a fields is null, empty or contains a blank entry.
	 */
	public void setFields(String[] fields) throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Null and zero-length arrays are both rejected with -9 before the entries are looked at.
		if(fields == null || fields.length == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Every entry must be non-null and contain a non-whitespace character. For example " " is
		// rejected with -9, and nothing reaches the native side.
		for(int i = 0; i < fields.length; i++) {
			if(fields[i] == null || fields[i].trim().length() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}
		
		// The count is passed explicitly and always equals the array length checked above.
		int ret = Na_setFields(dataHandle, fields, fields.length);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get flags of submit form action.
	 * 
	 * @return Returns the flag specifying various characteristics of the submit-form action. 
	 * 
	 * @throws PDFException If the action object is dismissed.
	 */
	public long getFlags() throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A nonzero native status is thrown. The Integer is widened to the long return value.
		Integer flag = new Integer(-1);
		int ret = Na_getFlags(dataHandle, flag);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		return flag;
	}
	
	/**
	 * Set flags of submit form action.
	 * 
	 * @param flags [in] Flags of submit form action.
	 * 			   Please refer to values with "FLAGS_" in PDFSubmitFormAction.java
	 * 							
	 * @throws PDFException If the action object is dismissed.
	 */
	public void setFlags(int flags) throws PDFException {
		if(dataHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setFlags(dataHandle, flags);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_getFlags(long handle, Integer flag);
	protected native int Na_setFlags(long handle, int flags);
	protected native String[] Na_getFields(long handle, Integer ret);
	protected native int Na_setFields(long handle, String[] fields, int count);
	protected native int Na_getAttachmentHandle(long handle, Long attachHandle);
	protected native int Na_setAttachmentHandle(long handle, PDFAttachment attachment);
}
