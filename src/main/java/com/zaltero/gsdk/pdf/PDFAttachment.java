package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents a PDF attachment. Attachment are objects in PDF file. <br>
 * Through this class, user can get or set attached file information, such as file name, file size, file description, etc. <br>
 *
 */

public class PDFAttachment   {
	
	/**
	 * Zero after release(). Every public method checks it first and throws 9999 rather than
	 * passing it to native code.
	 */
	private long mAttachmentHandle = 0;
	
	/**
	 * Private, so instances come only from create() or from PDFAttachments.createAttachment, which
	 * looks up this exact (long) signature through reflection. Changing the parameter type breaks
	 * that lookup at run time, not at compile time.
	 */
	private PDFAttachment(long handle) {
		mAttachmentHandle = handle;
	}
	
	public long getHandle(){
		return mAttachmentHandle;
	}
	
	/**
	 * Create a new attachment for a document. <br>
	 * @param document a PDF document	
	 * @return a PDFAttachment object.
	 * <br>
	 * 
	 * @throws PDFException if parameter(s) is invalid.
	 * @see #release()
	 */
	public static PDFAttachment create(PDFDocument document) throws PDFException {
		// A document whose handle is 0 is rejected the same as null, with -9.
		if (null == document || 0 == document.getHandle()) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long attachmentHandle = new Long(0);
		int ret = Na_create(document.getHandle(), attachmentHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// The handle is unboxed and wrapped only after a zero result, so a failed create never
		// yields an object.
		return new PDFAttachment(attachmentHandle);
	}
	
	protected static native int Na_create(long document, Long handle);
	

	
	/**
	 * Release a PDF attachment, Once the same release successfully, the current object will be invalid.
	 * 
	 * @throws PDFException if the object is invalid.
	 * @see #create(PDFDocument)
	 */
	public void release() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_release(mAttachmentHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// Cleared only after the native release succeeds. A failed release leaves this object
		// usable and releasable again.
		mAttachmentHandle = 0;
	}
	
	protected native int Na_release(long handle);

	/**
	 * Determine if the PDF attachment is embedded or not. <br>
	 * @return true indicate the PDF attachment is embedded. false indicate the PDF attachment isn't embedded. 
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid.
	 */
	public boolean isEmbedded() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Boolean bEmbedded = new Boolean(false);
		int ret = Na_isEmbedded(mAttachmentHandle, bEmbedded);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return bEmbedded.booleanValue();
	}
	
	protected native int Na_isEmbedded(long handle, Boolean bEmbedded);

	/**
	 * Set the embedded file name. <br>
	 * @param fileName	The embedded file name.
	 * <br>
	 * @param bURL	If true, indicate set file name with URL coding, else set the filename as it is. 
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid or the parameter is invalid.
	 * @see #getFileName()
	 */
	public void setFileName(String fileName, boolean bURL) throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A blank name such as "   " is refused with -9. bURL is passed through unchanged.
		if (null == fileName || fileName.trim().length() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setFileName(mAttachmentHandle, fileName, bURL);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_setFileName(long handle, String filename, boolean bURL);

	/**
	 * Get the embedded file name. <br>
	 * @return The embedded file name. 
	 * @throws PDFException if the object is invalid.
	 * @see #setFileName(String, boolean)
	 */
	public String getFileName() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The native call returns the name itself, so its status comes back in this holder. The
		// name is returned only for status 0.
		Integer ret = new Integer(0);
		String fileName = Na_getFileName(mAttachmentHandle, ret);
		if(ret.intValue() != 0){
			throw new PDFException(ret);
		}
		
		return fileName;
	}
	
	protected native String Na_getFileName(long handle, Integer pRet);

	/**
	 * Set the description of The embedded file. <br>
	 * @param description 	The description of The embedded file.
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid or the parameter is invalid.
	 * @see #getDescription()
	 */
	public void setDescription(String description) throws PDFException{
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Same blank check as setFileName: a null, empty or whitespace-only description throws -9.
		if (null == description || description.trim().length() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
        int ret = Na_setDescription(mAttachmentHandle, description);
        if(ret != 0) {
           	throw new PDFException(ret);
        }
	}
	
	protected native int Na_setDescription(long handle, String description);

	/**
	 * Get description of the embedded file. <br>
	 * @return description of the embedded file. 
	 * @throws PDFException if the object is invalid.
	 * @see #setDescription(String)
	 */
	public String getDescription() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		String description = Na_getDescription(mAttachmentHandle, ret);
		if(ret.intValue() != 0){
			throw new PDFException(ret);
		}
		
		return description;
	}
	
	protected native String Na_getDescription(long handle, Integer pRet);

	/**
	 * Get the size of the embedded file. <br>
	 * @return The size of the embedded file. 
	 * @throws PDFException if the object is invalid or getting file size error.
	 */
	public long getSize() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The size is unboxed on return only after a zero result.
		Long lSize = new Long(0);
		int ret = Na_getSize(mAttachmentHandle, lSize);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return lSize;
	}
	
	protected native int Na_getSize(long handle, Long pSize);

	/**
	 * Set the checksum. Each element is stored as one byte. <br>
	 * @param checkSum The checksum. 
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid, or the parameter is invalid.
	 * <br> checkSum == null or checkSum.length == 0 indicate the parameter is invalid.
	 * @see #getCheckSum() 
	 */
	public void setCheckSum(int[] checkSum)	throws PDFException {
		
			if (0 == mAttachmentHandle) {
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			}
			
			// An empty array is rejected the same as null.
			if (null == checkSum || checkSum.length <= 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			// Each int keeps only its low 8 bits. 171 is stored as byte -85, but 427 (0x1AB) also
			// becomes -85 and 256 becomes 0. Only values 0 to 255 read back unchanged through
			// getCheckSum.
			byte[] byCheckSum = new byte[checkSum.length];
			for(int i = 0; i < byCheckSum.length; i++){
				byCheckSum[i] = (byte) checkSum[i];
			}
			int ret = Na_setCheckSum(mAttachmentHandle, byCheckSum);
			if( ret != 0){
				throw new PDFException(ret);
			}	
	}

	protected native int Na_setCheckSum(long handle, byte[] pCheckSum);

	/**
	 * Get the checksum. <br>
	 * @return The checksum, each byte as an unsigned value. 
	 * @throws PDFException if the object is invalid.
	 * @see #setCheckSum(int[])
	 */
	public int[] getCheckSum() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
        byte[] checkSum = Na_getCheckSum(mAttachmentHandle, ret);
        if( ret.intValue() != 0) {
           	throw new PDFException(ret);
        }
        
        // The returned array is read only after a zero status.
        int[] newCheckSum = new int[checkSum.length];
        for (int i = 0; i < checkSum.length; i++) {
           	// Java bytes are signed, so masking with 0xff maps -128..-1 to 128..255: byte -85
           	// comes back as 171. For non-negative bytes the mask would give the same value, so
           	// every element returned is in 0..255.
           	if (checkSum[i] < 0) 
               	newCheckSum[i] = checkSum[i] & 0xff;
           	else
               	newCheckSum[i] = checkSum[i];
        }
        
        return newCheckSum;
	}
	
	protected native byte[] Na_getCheckSum(long handle, Integer pRet);

	/**
	 * Set the creation date of the embedded file. <br>
	 * @param dateTime The creation date of the embedded file. 
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid or parameter is invalid.
	 * @see #getCreationDateTime()
	 */
	public void setCreationDateTime(DateTime dateTime) throws PDFException{
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (dateTime == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setCreationDateTime(mAttachmentHandle,dateTime);
		if(ret != 0){
			throw new PDFException(ret);
		}		
	}
	
	protected native int Na_setCreationDateTime(long handle, DateTime dateTime);

	/**
	 * Get the creation date of the embedded file. <br>
	 * @return The creation date of the embedded file. 
	 * @throws PDFException if the object is invalid.
	 * @see #setCreationDateTime(DateTime)
	 */
	public DateTime getCreationDateTime() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// An empty DateTime is handed to the native call and returned only on a zero result.
		DateTime dateTime = new DateTime();
		int ret = Na_getCreationDateTime(mAttachmentHandle,dateTime);
		if(ret != 0){
			throw new PDFException(ret);
		}	
		return dateTime;
	}
	
	protected native int Na_getCreationDateTime(long handle, DateTime dateTime);

	/**
	 * Set the modified date of the embedded file. <br>
	 * @param dateTime	The modified date of the embedded file. 
	 * <br>
	 * 
	 * @throws PDFException if the object is invalid or parameter is invalid.
	 * @see #getModifiedDateTime()
	 */
	public void setModifiedDateTime(DateTime dateTime) throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (dateTime == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setModifiedDateTime(mAttachmentHandle, dateTime);
		if(ret != 0){
			throw new PDFException(ret);
		}		
	}
	
	protected native int Na_setModifiedDateTime(long handle, DateTime dateTime);

	/**
	 * Get the modified date of the embedded file. <br>
	 * @return The modified date of the embedded file. 
	 * @throws PDFException if the object is invalid.
	 * @see #setModifiedDateTime(DateTime)
	 */
	public DateTime getModifiedDateTime() throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		DateTime dateTime = new DateTime();
		int ret = Na_getModifiedDateTime(mAttachmentHandle, dateTime);
		if(ret != 0){
			throw new PDFException(ret);
		}	
		return dateTime;
	}
	
	protected native int Na_getModifiedDateTime(long handle, DateTime dateTime);

	/**
	 * Set the embedded file. <br>
	 * @param filehandler	a file handler. 
	 * @throws PDFException if the object is invalid, parameters is invalid or some error occurs during the adding process.
	 */
	public void setFile(FileHandler filehandler) throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Unlike writeToFile, no file mode is checked here. Only a null handler or one whose
		// handle is 0 is refused.
		if (null == filehandler || filehandler.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setFile(mAttachmentHandle, filehandler.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_setFile(long handle, long filehandler);

	/**
	 * Write the embedded file to the specified file. <br>
	 * @param filehandler	a file handler that is not in read-only mode.
	 *  <br>
	 * @throws PDFException if the object is invalid, or the parameter is invalid.
	 */
	public void writeToFile(FileHandler filehandler) throws PDFException {
		if (0 == mAttachmentHandle) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (null == filehandler || filehandler.getHandle() == 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Starts at 1, so if reading the mode through reflection fails, the check below refuses
		// the handler.
		int fileMode = FileHandler.FILEMODE_READONLY;
		// getFileMode() is not public, so it is read through reflection
		Class<?> fileHandlerClass = FileHandler.class;
		try {
			Method getFileMode = fileHandlerClass.getDeclaredMethod("getFileMode");
			getFileMode.setAccessible(true);
			// Reflection failures are only printed, never rethrown, so fileMode keeps its default.
			try {
				fileMode = (Integer)getFileMode.invoke(filehandler);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			getFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// Mode 1 is refused with -9, matching the doc's rule that the target must not be
		// read-only. This is the only mode FontManager.createFromFile accepts.
		if(fileMode == FileHandler.FILEMODE_READONLY){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_writeToFile(mAttachmentHandle, filehandler.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_writeToFile(long handle, long filehandler);
}
