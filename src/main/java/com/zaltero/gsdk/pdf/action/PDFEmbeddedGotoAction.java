package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * This class represents a PDF embedded goto action.
 */
public class PDFEmbeddedGotoAction extends PDFAction {

	/**
	 * Constructor
	 * @param handle PDF embedded goto action handle.
	 */
	protected PDFEmbeddedGotoAction(long handle) {
		super(handle);
		// Set after super(), which leaves TYPE_UNSUPPORTED.
		actionType = TYPE_EMBEDDEDGOTO;
	}

	/**
	 * Get embedded goto action's target.
	 * @return Embedded goto action's target, or null if there is none.
	 * @throws PDFException If the action handle is invalid.
	 */
	public PDFEmbeddedGotoActionTarget getTarget() throws PDFException {
		// A zero handle means the action was released or never created; every accessor in this
		// class throws 9999 for it.
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Long targetHandle = new Long(0);
		int ret = Na_getTarget(dataHandle, targetHandle);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
		// A handle left at 0 means the action has no target, which is reported as null rather than
		// as an error.
		if (targetHandle.longValue() == 0)
			return null;
		return new PDFEmbeddedGotoActionTarget(targetHandle);
	}

	/**
	 * Set embedded goto action's target.
	 * @param target Embedded goto action's target.
	 * @throws PDFException If the action handle or the target is invalid.
	 */
	public void setTarget(PDFEmbeddedGotoActionTarget target) throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if( target == null || target.getHandle() == 0 ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setTarget(dataHandle, target.getHandle());
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}

	/**
	 * Get embedded goto action's attachment.
	 * @return attachment if embedded goto action's attachment is not null, otherwise return null.
	 * @throws PDFException If the action handle is invalid.
	 */
	public PDFAttachment getAttachment() throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Long attachHandle = new Long(0);
		int ret = Na_getAttachment(dataHandle, attachHandle);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
		if (attachHandle.longValue() == 0)
			return null;
		PDFAttachment attach = null;
		// Null is returned only when there is no attachment; a failure to build the wrapper is
		// printed and thrown as -1.
		try {
			attach = createAttachment(attachHandle);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PDFException(PDFException.ERRCODE_ERROR);
		}
		return attach;
	}

	/**
	 * Set the attachment of embedded goto action.
	 * @param attachment Attachment.
	 * @throws PDFException If the action handle or the attachment is invalid.
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if( attachment == null || attachment.getHandle() == 0 ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setAttachment(dataHandle, attachment.getHandle());
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}

	/**
	 * Set destination of embedded goto action.
	 * @param destination It can not be null.
	 * @throws PDFException If the action handle or the destination is invalid.
	 */
	public void setDestination(PDFDestination destination) throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if( destination == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_setDestination(dataHandle, destination);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}

	/**
	 * Get destination of embedded goto action.
	 * @return Destination.
	 * @throws PDFException If the action handle is invalid.
	 */
	public PDFDestination getDestination() throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The native call fills a fresh PDFDestination directly, bypassing create()'s zoom-mode
		// and params checks.
		PDFDestination destination = new PDFDestination();
		int ret = Na_getDestination(dataHandle, destination);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
		return destination;
	}

	/**
	 * Get target destination's name of embedded goto action.
	 * @return Destination's name, or an empty string if there is none.
	 * @throws PDFException If the action handle is invalid or the operation fails.
	 */
	public String getDestName() throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer err = new Integer(0);
		String destName = Na_getDestName(dataHandle, err);
		// The error code is checked before the name, so a failed call never returns a name.
		if( err.intValue() != 0 ){
			throw new PDFException(err);
		}
		// A missing name comes back as "", never null.
		if (destName == null) {
			return "";
		}
		return destName;
	}

	/**
	 * Set target destination's name of embedded goto action.
	 * @param destName Destination's name.
	 * @throws PDFException If the action handle or the name is invalid or the operation fails.
	 */
	public void setDestName(String destName) throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if( destName == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int err = Na_setDestName(dataHandle, destName);
		if( err != 0 ){
			throw new PDFException(err);
		}
	}

	/**
	 * Judge whether the target document should open in a new window or not.
	 * @return True means opening in new window; false means opening in existing window.
	 * @throws PDFException If the action handle is invalid.
	 */
	public boolean isNewWindow() throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// Starts as false and is read back after Na_isNewWindow writes the flag into it as an
		// output parameter.
		Boolean isNewWindow = new Boolean(false);
		int ret = Na_isNewWindow(dataHandle, isNewWindow);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
		return isNewWindow.booleanValue();
	}

	/**
	 * Set open in new window or not to the target document.
	 * @param isNewWindow True means opening in new window; false means opening in existing window.
	 * @throws PDFException If the action handle is invalid.
	 */
	public void setNewWindow(boolean isNewWindow) throws PDFException {
		if( dataHandle == 0 ){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_setNewWindow(dataHandle, isNewWindow);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}

	/**
	 * Get embedded goto action's target.
	 * @param handle PDF embedded goto action handle.
	 * @param targetHandle An output parameter to get PDF embedded goto action's target handle.
	 * @return PDF error code.
	 */
	protected native int Na_getTarget(long handle, Long targetHandle);

	/**
	 * Set embedded goto action's target.
	 * @param handle PDF embedded goto action handle.
	 * @param targetHandle PDF embedded goto action's target handle.
	 * @return PDF error code.
	 */
	protected native int Na_setTarget(long handle, long targetHandle);

	/**
	 * Get embedded goto action's attachment.
	 * @param handle PDF embedded goto action handle.
	 * @param attachHandle An output parameter to get PDF attachment handle.
	 * @return PDF error code.
	 */
	protected native int Na_getAttachment(long handle, Long attachHandle);

	/**
	 * Set embedded goto action's attachment.
	 * @param handle PDF embedded goto action handle.
	 * @param attachHandle PDF attachment handle.
	 * @return PDF error code.
	 */
	protected native int Na_setAttachment(long handle, long attachHandle);

	/**
	 * Get destination of PDF embedded goto action.
	 * @param handle PDF embedded goto action handle.
	 * @param destination An output parameter to get PDF destination.
	 * @return PDF error code.
	 */
	protected native int Na_getDestination(long handle, PDFDestination destination);

	/**
	 * Set destination of PDF embedded goto action.
	 * @param handle PDF embedded goto action handle.
	 * @param destination PDF destination.
	 * @return PDF error code.
	 */
	protected native int Na_setDestination(long handle, PDFDestination destination);

	/**
	 * Get destination's name of PDF embedded goto action.
	 * @param handle PDF embedded goto action handle.
	 * @param err An output parameter to get PDF error code.
	 * @return Destination's name.
	 */
	protected native String Na_getDestName(long handle, Integer err);

	/**
	 * Set destination's name of PDF embedded goto action.
	 * @param handle PDF embedded goto action handle.
	 * @param destName Destination's name.
	 * @return PDF error code.
	 */
	protected native int Na_setDestName(long handle, String destName);

	/**
	 * Judge whether open the target document in a new window or not.
	 * @param handle PDF embedded goto action handle.
	 * @param isNewWindow An output parameter.
	 * @return PDF error code.
	 */
	protected native int Na_isNewWindow(long handle, Boolean isNewWindow);

	/**
	 * Set open in new window for target document or not.
	 * @param handle PDF embedded goto action handle.
	 * @param isNewWindow True means opening in new window; false means opening in existing window.
	 * @return PDF error code.
	 */
	protected native int Na_setNewWindow(long handle, boolean isNewWindow);

}
