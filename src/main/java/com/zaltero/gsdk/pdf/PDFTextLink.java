package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * The hyperlink object, access the link related to the text selection.
 * Advanced Usage.
 */
public class PDFTextLink 
{
	/**
	 * Zero after release. Every method throws 9999 when it is zero.
	 */
	private long	mTextLinkHandle = 0;	/** The handle of text link object. */
	
	protected PDFTextLink(long handle){
		mTextLinkHandle = handle;
	}

    /** Get the numbers of links.
     *
     * @return the link count.
     *
     * @exception	If error happens, exception will be thrown.
     */
	public int countLinks() throws PDFException
	{
		if( mTextLinkHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Seeded with -1 and filled by the native side. It is unboxed on return.
		Integer		count = new Integer( -1 );
		
		int ret = Na_countLinks( mTextLinkHandle, count );
		if(ret != 0)
			throw new PDFException( ret );
		return count;
	}
	
	/**
	 * Get link address
	 * 
	 * @param linkIndex [in] link index.
	 * 
	 * @return the string of specified index link. If success.
	 * 		  <br>NULL. If the index is negative.
	 * @exception If error happens, exception will be thrown.
	 */
	public String getLink(int linkIndex) throws PDFException
	{
		if( mTextLinkHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A negative index returns null without a native call.
		if( linkIndex < 0 ) return null;

		Integer		ret = new Integer( 0 );

		String		linkURL = Na_getLink( mTextLinkHandle, linkIndex, ret );

		// -14 is not thrown. Whatever string the native side returned goes back to the caller.
		if( ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND ) throw new PDFException( ret.intValue() );
		return linkURL;
	}
	
	/**
	 * Release text link object
	 * 
	 * @exception If error happens, exception will be thrown.
	 */
	public void release() throws PDFException
	{
		if( mTextLinkHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		int ret = Na_release( mTextLinkHandle );
		if(ret != 0)
			throw new PDFException( ret );
		// The handle is cleared only after the native call succeeds.
		mTextLinkHandle = 0;
	}
	
	/**
	 * Get a text selection object of the specified link
	 * 
	 * @param linkIndex  [in] The serial number of the hyperlink as the basis for retrieval.
	 * 
	 * @return text selection object(PDFTextSelection).
	 * 		  <br>NULL. If the index is negative or out of bound.
	 *         
	 * @exception If error happens, exception will be thrown.
	 */
	public PDFTextSelection getSelection(int linkIndex) throws PDFException
	{
		if( mTextLinkHandle == 0 )
			throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
		
		if( linkIndex < 0 ) return null;
				
		Long  					textSelectionHandle = new Long(0);
		
		int ret = Na_getSelection( mTextLinkHandle, linkIndex, textSelectionHandle );
		
		// -14 is turned into a null selection instead of an exception, the same result as a
		// negative index.
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) throw new PDFException( ret );
		
		if(  ret == PDFException.ERRCODE_NOTFOUND ) return null;
		
		PDFTextSelection select = new PDFTextSelection( textSelectionHandle );
		
		return select;
	}
	
	/**
	 * Get links number.
	 * 
	 * @param textLinkHandle [in] Text link handle.
	 * @param count [out] Link count.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_countLinks( long textLinkHandle, Integer count );
	
	/**
	 * Get link string.
	 * 
	 * @param textLinkHandle [in] Text link handle.
	 * @param index [in] Link index.
	 * @param ret [out] This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * 
	 * @return Link string.
	 */
	protected native String Na_getLink( long textLinkHandle, int index, Integer ret );
	
	protected native int Na_release( long textLinkHandle );
	
	/**
	 * Get text selection by link index.
	 * 
	 * @param textLinkHandle [in] Text link handle.
	 * @param index [in] Link index.
	 * @param textSelectionHandle [out] The handle of text selection, if error happment, the value never change.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_getSelection( long textLinkHandle, int index, Long textSelectionHandle );
}
