package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;

/**
 * This class represents PDF attachments. Every file attached in PDF document is inserted into a PDFDocument as a <code>PDFAttachment</code>. <br>
 * The <code>PDFAttachments</code> class aggregates all attachments in the document, and provides
 * APIs to get the number of attachments in the document and one attachment with a given index, remove a certain attachment from document or insert 
 * a given <code>PDFAttachment</code> in a given location in the collection.
 *
 */
public class PDFAttachments {
	/**
	 * Zero after release(). Every method checks it first and throws 9999.
	 */
	private long mAttachmentsHandle = 0;
	private PDFDocument document = null;
	
	protected void setDocument(PDFDocument document) {
		this.document = document;
	}
	
	/**
	 * Protected, so instances wrap a handle supplied by code in this package.
	 */
	protected PDFAttachments(long handle){
		mAttachmentsHandle = handle;
	}
	
	
	/**
	 * Get the attachment count in document. <br>
	 * @return the attachment count in the PDF document. 
	 * <br>
	 * 
	 * @throws PDFException	if the object is invalid.
	 * <br>
	 * 
	 * @see #getAttachment(int)
	 * @see #insertAttachment(int, PDFAttachment)
	 * @see #removeAttachment(PDFAttachment)
	 * 
	 */
	public int countAttachment() throws PDFException {
		if (0 == mAttachmentsHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countAttachment(mAttachmentsHandle, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return count;
	}
	
	protected native int Na_countAttachment(long handle, Integer count);


	/**
	 * Get attachment according to index. <br>
	 * 
	 * @param index The zero-based index.
	 * @return  the PDFAttachment object with the specified index, or null if index is negative or no attachment is found.
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid.
	 * <br>
	 * 
	 * @see #countAttachment()
	 * @see #insertAttachment(int, PDFAttachment)
	 * @see #removeAttachment(PDFAttachment)
	 * 
	 */
	public PDFAttachment getAttachment(int index)  throws PDFException {
		if (0 == mAttachmentsHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Returns before any native call, so a negative index never reaches Na_getAttachment.
		if (index < 0) {
			return null;
		}
		
		Long handle = new Long(0);
		int ret = Na_getAttachment(mAttachmentsHandle, index, handle);
		// -14 is the one non-zero result that is not thrown; the next check turns it into null.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		
		// If wrapping the handle through reflection fails, the error is only printed and null is
		// returned. A null result does not always mean the index was out of range.
		PDFAttachment attach = null;
		try {
			attach = createAttachment(handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return attach;
	}
	
	protected native int Na_getAttachment(long handle, int index, Long pAttachmentHandle);
	
	// PDFAttachment's constructor is private, so it is invoked through reflection
	private PDFAttachment createAttachment(long handle) throws Exception{
		Class<?> attachmentClass = PDFAttachment.class;
		// Must match PDFAttachment's private (long) constructor. newInstance unboxes the Long
		// argument to fit it.
		Class<?>[] parameterTypes = { long.class };
		Constructor<?> constructor = attachmentClass.getDeclaredConstructor(parameterTypes);
		constructor.setAccessible(true);
		Object[] initArgs = new Object[1];
		initArgs[0] = new Long(handle);
		PDFAttachment attachment = (PDFAttachment) constructor.newInstance(initArgs);
		// Skipped if newInstance throws; the exception then reaches the catch in getAttachment.
		constructor.setAccessible(false);
		return attachment;
	}
	

	/**
	 * Release the PDFAttachments object.
	 * <br>
	 * <b>Note: this only releases the PDFAttachments instance. It does not delete any PDF attachments.</b>
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid.
	 */
	public void release() throws PDFException {
		if (0 == mAttachmentsHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(mAttachmentsHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		mAttachmentsHandle = 0;
	}
	
	protected native int Na_release(long handle);
	
	/**
	 * Insert an PDFAttachment into a certain position in the collection.
	 * @param index The zero-based index, at which the object should be inserted.
	 * @param attachment The PDFAttachment object to insert
	 * <br> 
	 * 
	 * @throws PDFException if the object is invalid or parameter(s) is invalid.
	 * <br>attachment == null or index &lt; 0 indicate the parameter is invalid. <br>
	 * <br>
	 * 
	 * @see #countAttachment()
	 * @see #getAttachment(int)
	 * @see #removeAttachment(PDFAttachment)
	 */
	public void insertAttachment(int index, PDFAttachment attachment) throws PDFException {
		if (0 == mAttachmentsHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A released attachment (handle 0) is refused with -9. Only a negative index is rejected
		// here; an index past the end is left to the native call.
		if (null == attachment || 0 == attachment.getHandle() || index < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_insertAttachment(mAttachmentsHandle, index, attachment.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_insertAttachment(long handle, int index, long attachment);

	
	/**
	 * Remove an attachment from the collection.
	 * @param attachment the PDFAttachment object to remove.
	 * <br> 
	 * @return  true indicates remove successfully, false indicate the object is not in current collection, it will do nothing; 
	 * @throws PDFException if the object is invalid or parameters is invalid.
	 * <br> (attachment == null) indicates the parameter is invalid.<br>
	 * <br>
	 * 
	 * @see #countAttachment()
	 * @see #getAttachment(int)
	 * @see #insertAttachment(int, PDFAttachment)
	 */
	public boolean removeAttachment(PDFAttachment attachment) throws PDFException{
		if (0 == mAttachmentsHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (null == attachment || 0 == attachment.getHandle()) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_removeAttachment(mAttachmentsHandle, attachment.getHandle());
		// -14 is turned into a false return instead of an exception; every other non-zero result
		// throws.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		if (ret == PDFException.ERRCODE_NOTFOUND) {
			return false;
		}
		
		return true;
	}

	protected native int Na_removeAttachment(long handle, long attachmentHandle);
}
