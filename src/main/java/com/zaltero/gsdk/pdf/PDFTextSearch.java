package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * The search object. It is Used to search text in a page.
 * <p>
 *     The effective operating window is single.
 * </p>
 */
public class PDFTextSearch 
{
	/**
	 * Set only by the public constructor. Objects made from a handle keep it null, so their
	 * startSearch throws 9999.
	 */
	private PDFTextPage		mTextPage = null;			// Text page.
	/**
	 * Zero until a search starts, and zero again after release.
	 */
	private long			mTextSearchHandle = 0;		// Text search handle.
	
	/**
	 * case-sensitive search
	*/
	public static final int FLAG_MATCHCASE		= 0x00000001;
	
	/**
	 * matches whole words only
	 */
	public static final int FLAG_MATCHWHOLEWORD	= 0x00000002;
	
	/**
	 * match consecutive texts.</br>
	 * This enable the search across the line tail and head</br>
	 */
	public static final int FLAG_CONSECUTIVE	= 0x00000004;


	/**
	 * Used by PDFTextPage.startSearch to wrap a handle that already carries a search.
	 */
	protected PDFTextSearch( long handle )
	{
		mTextSearchHandle = handle;
	}
	
	/**
	 * Constructor.
     *
     * @param textpage The PDFTextPage object pointer. which alloc by caller.
	 */
	public PDFTextSearch( PDFTextPage textpage )
	{
		// No native handle exists yet. findNext, findPrev, getSelection and release throw 9999
		// until startSearch succeeds.
		mTextPage = textpage;
	}

    /** Get the handle of the text search object.
     *
     * @return The handle of the text search object.
     */
	public long getHandle() { return mTextSearchHandle; }
	
	/**
	 * Start to search a text search object.
	 * 
	 * @param text [in] The specified string you want found in a text page.
	 * @param flags [in] Search options,include:
	 * <ul>    
	 * <li> {@link PDFTextSearch#FLAG_MATCHCASE FLAG_MATCHCASE}
	 * <li> {@link PDFTextSearch#FLAG_MATCHWHOLEWORD FLAG_MATCHWHOLEWORD}
	 * <li> {@link PDFTextSearch#FLAG_CONSECUTIVE FLAG_CONSECUTIVE}
	 * </ul>
	 * 
	 * @param startPosition [in] The index of start position to begin searching.</br>
	 *		If this parameter is -1 which means start to search from last search result.</br>
	 * 		If not hit in the char_count range, then search the rest of the whole page until the last search position.
	 * 		
	 * 		If the function is called the first time, the search would start base on the position -1(the first character in PDF default).</br>
	 * 		If it is less than -1, false is returned.
     *
     * @return
     *      If success then return true.
     *
     *      Use the results of the judgment to determine whether to search successfully, such as:
     *          If searched, if( search.startSearch() == true, then the following operation.)
     *
     *   If not searched, return false.
     *   other values will be thrown as an exception.
     *
	 * 		
	 * @exception If error happens, exception will be thrown.
     *            <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: if some parameter is invalid.
	 */
	public boolean startSearch( String text, int flags, int startPosition ) throws PDFException
	{
		// Checks the text page object, not the search handle, because this call is what creates
		// the handle.
		if( mTextPage == null ) throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
		
		// Same rules as PDFTextPage.startSearch: the text must not be blank, and flags must be 0
		// to 0x07, the OR of the three flags.
		if( text == null || text.trim().length() == 0
				|| flags < 0 || flags > 0x07 )
			throw new PDFException( PDFException.ERRCODE_PARAM );
		
		// A position below -1 returns false without a native call.
		if( startPosition < -1 )
			return false;
		
		Long  	textSearchHandle = new Long(0);

		int ret = Na_startSearch( mTextPage.getHandle(), text, flags, startPosition, textSearchHandle );
	
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) throw new PDFException( ret );
		
		// -14 means no match. The method returns false and leaves the stored handle as it was.
		if( ret == PDFException.ERRCODE_NOTFOUND ) return false;
		
		// The handle is stored only when the call reports 0; the Long is unboxed here. The search
		// it replaces is released first.
		if( mTextSearchHandle != 0 ) Na_release( mTextSearchHandle );
		mTextSearchHandle = textSearchHandle;
		return true;
	}
	
	/**
	 * Release text search object.
	 * 
	 * @exception If error happens, exception will be thrown.
	 */
	public void release() throws PDFException
	{
		if( mTextSearchHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_release( mTextSearchHandle );
		
		if(ret != 0)
			throw new PDFException( ret );
		// The handle is cleared only after the native call succeeds.
		mTextSearchHandle = 0;
	}
	
	/**
	 * Find the next instance of the search string.
	 * 
	 * @return
     *    If found, then return true.
     *    onfound return false.
     *
	 * @exception If error happens, exception will be thrown.
	 */
	public boolean findNext() throws PDFException
	{
		if( mTextSearchHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer 	isfound = new Integer( 0 );
		
		// true searches downward; findPrev passes false to search upward.
		int ret = Na_findText( mTextSearchHandle, true, isfound );
		
		if(ret != 0)
			throw new PDFException( ret );
		// Any nonzero value counts as found. The Integer is unboxed for the comparison.
		return isfound != 0;
	}
	
	/**
	 * Find the prev instance of the search string.
	 * 
	 * @return
     *   If found, then return true.
     *   onfound return false.
     *
	 * @exception If error happens, exception will be thrown.
	 */
	public boolean findPrev() throws PDFException
	{
		if( mTextSearchHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer		isfound = new Integer( 0 );
		
		int ret = Na_findText( mTextSearchHandle, false, isfound );

		if(ret != 0)
			throw new PDFException( ret );
		
		return isfound != 0;
	}

	/**
	 * Get the text selection by search string.
	 * 
	 * @return The PDFTextSelection object.
     *
     * @exception If error happens, exception will be thrown.
     */
	public PDFTextSelection getSelection() throws PDFException
	{
		if( mTextSearchHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Long 		textSelectionHandle = new Long(0);
		
		int ret = Na_getSelection( mTextSearchHandle, textSelectionHandle );
		
		if( ret != 0 )
			throw new PDFException( ret );
		
		// Each call wraps the returned handle in a new selection object.
		PDFTextSelection select = new PDFTextSelection( textSelectionHandle );
		
		return select;
	}
	
	/**
	 * Start a search.
	 * 
	 * @param textPageHandle [in] Text page handle.
	 * @param searchStr [in] String you want found in text page. 
	 * @param flags [in] Search options. see passed in parameters, searchFlags.
	 * 		Valid values:
	 * 		<li>{@link PDFTextSearch#FLAG_MATCHCASE FLAG_MATCHCASE}
	 * 		<li>{@link PDFTextSearch#FLAG_MATCHWHOLEWORD FLAG_MATCHWHOLEWORD}
	 * 		<li>{@link PDFTextSearch#FLAG_CONSECUTIVE FLAG_CONSECUTIVE}
 	 * @param startIndex [in] The index of start position to begin searching.
     *               <p>
     *                  If this parameter is -1 which means continue the last search, if not hit in the char_count range, then 
     *                  search the rest of the whole page, and if the function is called first time, the search should base on 
     *                  the position -1.
     *               </p>
 	 * @param searchTextHandle [out] The text search handle.
 	 * 
 	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_startSearch( long textPageHandle, String searchStr,int flags, int startIndex, Long searchTextHandle );
	
	/**
	 * Release a text search object.
	 * 
	 * @param textSearchHandle [in] Text search handle.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_release( long textSearchHandle );
	
	/**
	 * Find the text by direction.
	 * 
	 * @param textSearchHandle [in] Text search handle.
	 * @param direction [in] Direction to find target instance - True for downward, False for upward.
	 * @param isfound [out] whether text has been found.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_findText( long textSearchHandle, boolean direction, Integer isfound );
	
	/**
	 * Get text selection by a text search object.
	 * 
	 * @param textSearchHandle [in] Text search handle.
	 * @param textSelectionHandle [out] Text selection handle.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_getSelection( long textSearchHandle, Long textSelectionHandle );
}
