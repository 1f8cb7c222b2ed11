package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * The text page object. This allows you access to the text in a page.
 * <p>
 *     The effective operating window is single.
 * </p>
 */
public class PDFTextPage 
{
	/**
	 * Opposite directions are negatives of each other. getNextCharIndexByDirection uses UP and
	 * DOWN as its bounds and rejects 0, so every direction value must stay in -2 to 2 and be
	 * nonzero.
	 */
	public static final int TEXTDIRECTION_LEFT	= -1;
	public static final int TEXTDIRECTION_RIGHT	= 1;
	public static final int TEXTDIRECTION_UP	= -2;
	public static final int TEXTDIRECTION_DOWN	= 2;
	
	
	/**
	 * CharInfo.state starts at 0, which matches none of these values until the native side fills
	 * it.
	 */
	public static final int CHARSTATE_NORMAL 	= 1; /** The character is gen by zaltero,this is the default */
	public static final int CHARSTATE_GENERATED	= 2; /** The generated char */
	public static final int CHARSTATE_NONUNICODE= 3; /** nonunicode char */
	
	/**
	 * These are bit flags. create(page, option) accepts their OR, so 0 to 3; for example, 1 | 2 =
	 * 3 asks for stream order with hyphen output.
	 */
	public static final int TEXT_PARSEOPTION_STREAMORDER   = 1;
	public static final int TEXT_PARSEOPTION_OUTPUTHYPHEN   = 2;
	
	/**
	 * Zero after release. Every method except getHandle throws 9999 when it is zero.
	 */
	private long mTextPageHandle = 0; /** The handle of text page object. */
	
	protected PDFTextPage( long handle )
	{
		mTextPageHandle = handle;
	}

    /** Get the handle of the text page object.
     *
     * @return The handle of the text page object.
     */
	public long getHandle() { return mTextPageHandle; }

    /** Create a text page object from a PDF page.
     *
     * @param page [in] A PDF page object.
     * @return Text page object.
     *
     * @exception If error happens, exception will be thrown.
     *        <li>{@link Constants#e_ErrParam Constants.e_ErrParam} If the page is null, or page is invalid.</li>
     */
	public static PDFTextPage create( PDFPage page ) throws PDFException
	{
		if( page == null || page.getHandle() == 0 ) throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// A private boxed out parameter. It is built with new so it is not the shared cached Long
		// for 0.
		Long handle = new Long(0);
		
		int ret = Na_create( page.getHandle(), handle );
		
		if(ret != 0) throw new PDFException(ret);
		
		return new PDFTextPage(handle);
	}
	
	/**
	 * Release a text page object.
	 * 
	 * @exception If error happens, exception will be thrown.
	 */
	public void release() throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_release( mTextPageHandle );
		
		if(ret != 0) throw new PDFException(ret);
		
		mTextPageHandle = 0;
	}
	
	/**
	 * Get character count in the text page object.
	 * 
	 * @return The character count in the text page object.
	 * 
	 * @exception If error happens, exception will be thrown.
	 */
	public int countChars() throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Seeded with -1 and unboxed on return.
		Integer count = new Integer(-1);
		
		int ret = Na_countChars( mTextPageHandle, count );
		
		if(ret != 0) throw new PDFException(ret);
		
		return count;
	}
	
	/** Get the characters in a given range.
	 * 
	 * @param start [in] The index of start position, The parameter counts from 0.
	 * @param count [in] The character number which want to get, if this parameter is -1 then all characters
     *                    between start and the last character will be retrieved.
	 * 
	 * @return The characters string.
	 * @exception If error happens, exception will be thrown.
	 */
	public String getChars( int start, int count ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Bad arguments return null instead of throwing. start must be 0 or more, and count must
		// be -1 (meaning to the end) or more.
		if( start < 0 || count < -1 )
			return null;
		
		Integer	ret = new Integer( 0 );
		
		String str = Na_getChars( mTextPageHandle, start, count, ret );

		// -14 is not thrown; the native string is returned as is.
		if( ret.intValue() != 0  && ret.intValue() != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret.intValue() );
		
		return str;
	}
	
	/** Get the character index from the coordinate.
	 *
	 * @param x		[in] The x value of the coordinate in the page.
	 * @param y		[in] The y value of the coordinate in the page.
	 * @param tolerance	[in] The tolerance of x which user want to get index from the coordinate.
	 * @return The character index.
	 *
	 * @exception If error happens, exception will be thrown.
	 *        <li>{@link Constants#e_ErrParam Constants.e_ErrParam} If the tolerance is less than 0.</li>
	 */
	public int getCharIndexAtPos( float x, float y, float tolerance ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A tolerance of 0 is allowed; only negative values fail.
		if( tolerance < 0 ) throw new PDFException( PDFException.ERRCODE_PARAM );
		
		// Seeded with -1. Because -14 is tolerated below, the caller gets whatever this holds
		// after the call, which is -1 unless the native side wrote a value.
		Integer		charIndex = new Integer( -1 );
		
		int 	 	ret = Na_getCharIndexAtPos( mTextPageHandle, x, y, tolerance, charIndex );
		
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret );
		
		return charIndex;
	}
	
	/**
	 * Get the next character index by a given current character index and direction.<br>
	 * 
	 * When user want to get text char by char,this function may help.
	 * 
	 * @param curIndex [in] The current index of the text, the parameter counts from 0.
	 * 		If it is less than 0, -3 is returned.
	 * @param direction [in] The direction, as got in previous step.
	 * 
	 * @return The next character index begin with 0.
	 * 
	 * @exception	If error happens, exception will be thrown.
	 *         <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the direction is 0 or not in {@link PDFTextPage#TEXTDIRECTION_UP PDFTextPage.TEXTDIRECTION_UP} to 
	 *         {@link PDFTextPage#TEXTDIRECTION_DOWN PDFTextPage.TEXTDIRECTION_DOWN}.</li>
	 */
	public int getNextCharIndexByDirection( int curIndex, int direction ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The range check alone would let 0 through, so 0 is tested separately. The valid values
		// are -2, -1, 1 and 2.
		if( direction == 0 || direction < TEXTDIRECTION_UP || direction > TEXTDIRECTION_DOWN )
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// This check comes after the direction check, so a bad direction still throws even when
		// the index is negative.
		if( curIndex < 0 )
			return -3;
		
		// Seeded with -3, the same value returned for a negative index. A -14 from the native side
		// is not thrown, and whatever this holds is returned.
		Integer		nextIndex = new Integer( -3 );
		
		int ret = Na_getNextCharIndexByDirection( mTextPageHandle, curIndex, direction, nextIndex );
		
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret );
		
		return nextIndex;
	}
	
	/** Extract and access all links object(Hyperlinks) in text page.
	 * 
	 * @return The link collection object of the text page, or null if there is none.
	 * @exception If error happens, exception will be thrown.
	 */
	public PDFTextLink extractLinks() throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Long 		textLink = new Long(0);
		
		int ret = Na_extractLinks( mTextPageHandle, textLink );
		
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret );
		
		// -14 means there is no link object, so null is returned and no PDFTextLink is created.
		if( ret == PDFException.ERRCODE_NOTFOUND ) return null;
		
		// This page keeps no reference to the link object; the caller releases it with
		// PDFTextLink.release().
		PDFTextLink link = new PDFTextLink( textLink );
		
		return link;
	}
	
	/**
	 * Start to search the text in the text page.
	 * 
	 * @param text [in] String you want found in text page.
	 * @param flags [in] Search options, valid values: 
	 * <br>{@link PDFTextSearch#FLAG_MATCHCASE FLAG_MATCHCASE}
 	 * <br>{@link PDFTextSearch#FLAG_MATCHWHOLEWORD FLAG_MATCHWHOLEWORD}
 	 * <br>{@link PDFTextSearch#FLAG_CONSECUTIVE FLAG_CONSECUTIVE}
 	 * 
 	 * @param startPosition [in] The index of start character to begin searching.
     *               <p>
     *                  If this parameter is -1 which means start searching from last search result.
     *                  If not found in specified char-range, then search the whole page until the last search position.
     *                  If the function is called the first time, the search would start base on the position -1(the first character in PDF default).
     *                  If it is less than -1, null is returned.
     *              </p>
 	 * @return A text search object, or null. If no text search object valued.
     *
	 * @exception If error happens, exception will be thrown. see the search list in intro.
     *            <li>{@link Constants#e_ErrParam Constants.e_ErrParam} if parameter error.</li>
	 */
	public PDFTextSearch startSearch( String text, int flags, int startPosition ) throws PDFException
	{
		if( 0 == mTextPageHandle )
			throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
	
		// flags may combine the three PDFTextSearch flags. 0x07 is 1 | 2 | 4, so 0x08 and above
		// fail. Blank text such as " " fails like null.
		if( text == null || text.trim().length() == 0
				|| flags < 0 || flags > 0x07 )
			throw new PDFException( PDFException.ERRCODE_PARAM );
		
		// -1 continues from the last result. Anything lower returns null without a native call.
		if( startPosition < -1 )
			return null;
		
		Long 	searchTextHandle = new Long( 0 );
		
		int ret = Na_startSearch( mTextPageHandle, text, flags, startPosition, searchTextHandle );
		
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret );
		
		if( ret == PDFException.ERRCODE_NOTFOUND ) return null;
		
		// Built through the handle constructor, so this search object has no text page. findNext,
		// findPrev, getSelection and release work on it, but its own startSearch throws 9999.
		PDFTextSearch search = new PDFTextSearch( searchTextHandle.longValue() );
		
		return search;
	}
	
	/** The function is used to test within the program, general customers do not have to worry about.
     * Report a copy of all the various parameters provided by the text to a specified file and printed out.
	 * 
	 * @param file [in] The file handler.
	 * 
	 * @exception If error happens, exception will be thrown.
     *            <li>{@link Constants#e_ErrParam Constants.e_ErrParam} If parameter error, such as the file is null or has an invalid handle(0).</li>
	 */
	public void exportToFile( FileHandler file ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A file handler whose handle is 0 fails the same as null.
		if( file == null || file.getHandle() == 0 )
			throw new PDFException( PDFException.ERRCODE_PARAM );
		
		int ret = Na_exportToFile( mTextPageHandle, file.getHandle() );
		
		if(ret != 0)
			throw new PDFException( ret );
	}
	
	/**
	 * Get text selection object by character range.
	 * 
	 * @param start [in] The index of start character, the parameter counts from 0.
	 * @param count [in] The character count, if this parameter is -1 then all characters
     *                    between start and the last character will be retrieved.
	 * 
	 * @return A PDFTextSelection object according to the text range, or null if start is less than 0,
	 *         count is less than -1, or the range is out of bound.
	 * 
	 * @exception If error happens, exception will be thrown.
	 */
	public PDFTextSelection selectByRange( int start, int count ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Same argument rules as getChars: null for a start below 0 or a count below -1.
		if( start < 0 || count < -1 ) return null;
		
		Long 		selectionHandle = new Long(0);

		int ret = Na_selectByRange( mTextPageHandle, start, count, selectionHandle );
		
		if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND ) 
			throw new PDFException( ret );
		
		if( ret == PDFException.ERRCODE_NOTFOUND ) return null;
		
		// -14 has already returned null above, so only a call that reported 0 gets here.
		PDFTextSelection select = new PDFTextSelection( selectionHandle.longValue() );
		
		return select;
	}
	
	/** Get text selection object by rectangle area.
	 * 
	 * @param rect [in] The rectangle area.
	 *          @see android.graphics.RectF.
	 *
	 * @return A PDFTextSelection object.
	 * @exception If error happens, exception will be thrown.
	 *         <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the parameter rect is null.</li>
	 */
	public PDFTextSelection selectByRectangle( RectF rect ) throws PDFException
	{
		if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if( rect == null ) throw new PDFException(PDFException.ERRCODE_PARAM);
		
		Long 		selectionHandle = new Long(0);
		
		int ret = Na_selectByRectangle( mTextPageHandle, rect, selectionHandle );
		// Unlike selectByRange, -14 is not tolerated here and is thrown as an exception.
		if(ret != 0)
			throw new PDFException( ret );
		
		PDFTextSelection select = new PDFTextSelection( selectionHandle.longValue() );
		
		return select;
	}


    /** Get the information of the character whose index is equal to charIndex in the PDFTextPage.
     *
     * @param charIndex		[in] The index of the character in the text page.
     *
     * @return CharInfo object, or null if charIndex is negative or out of bound.
     *
     * @exception If error happens, exception will be thrown.
     */
    public CharInfo getCharInfo(int charIndex) throws PDFException
    {
        if( mTextPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        // A negative index returns null without a native call.
        if(charIndex < 0) return null;

        // The native side fills this object in place, including the protected fontHandle.
        CharInfo info = new CharInfo();

        int ret = Na_getCharInfo(mTextPageHandle, charIndex, info);

        if( ret != 0 && ret != PDFException.ERRCODE_NOTFOUND )
            throw new PDFException( ret );

        if( ret == PDFException.ERRCODE_NOTFOUND ) return null;

        // Turns the filled font handle into a Font object. A zero handle leaves font null.
        info.createFont( info.fontHandle );

        return info;
    }
	
	/**
	 * The CharInfo object.
	 * 
	 * The default value: <br>
	 * {@link CharInfo#font} with null value. <br>
	 * {@link CharInfo#state} with 0 value. <br>
	 * {@link CharInfo#fontSize} with 0 value. <br>
	 * {@link CharInfo#originX} with 0 value. <br>
	 * {@link CharInfo#originY} with 0 value. <br>
	 * {@link CharInfo#bbox} with an empty rectangle. <br>
	 * {@link CharInfo#matrix} with the identity matrix. <br>
	 * 
	 */
	public static class CharInfo 
	{
		public Font				font = null; 			/** The font. */
		public int 				state = 0; 				/** The character state. */
		public float             fontSize = 0;           /** The font size. */
		public float             originX = 0;            /** The character origin position of x, measured in text space.*/
		public float             originY = 0;            /** The character origin position of y, measured in text space.*/
		public RectF             bbox = new RectF();     /** The character position rectangle. measured in text space.*/
		public Matrix            matrix = new Matrix();
		/**
		 * Written by Na_getCharInfo and read by createFont. It is not part of the public fields.
		 */
		protected long fontHandle = 0;

		protected void createFont( long handle ){
			// Zero means there is no font, so font stays null.
			if( handle == 0 ) return;
			font = new Font( handle );
        }
	}

	/**
	 * Create a text page object from a PDF page with text parsing options.
	 *
	 * @param page [in] A PDF page object.
	 * @param option [in] Text parsing flags, valid values are 0 to 3(such as {@link PDFTextPage#TEXT_PARSEOPTION_STREAMORDER TEXT_PARSEOPTION_STREAMORDER}):
	 * 		<li>0, means using default text parsing option which are contents order, does not ignore controversy.</li>
	 * 		<li>Bit 0 controls parsing by contents order or stream order. 0 means contents order and 1 means stream order.</li>
	 *		<li>Bit 1 controls whether output hyphen when reading across lines.</li>
	 *
	 * @return Text page object.
	 *
	 * @exception If error happens, exception will be thrown.
	 *        <li>{@link Constants#e_ErrParam Constants.e_ErrParam} If the page is null or invalid, or the option is out of range.</li>
	 */
	public static PDFTextPage create( PDFPage page, int option ) throws PDFException
	{
		if( page == null || 0 == page.getHandle() ) throw new PDFException(PDFException.ERRCODE_PARAM);

		// option is the OR of the two parse flags, so 0 to 3. Values of 4 and above fail with -9.
		if( option < 0 || option > 3 ) throw new PDFException(PDFException.ERRCODE_PARAM);

		Long handle = new Long(0);

		// Resolves to the private overload that takes the option. create(page) calls the
		// two-argument native instead.
		int ret = Na_create( page.getHandle(), option, handle );

		if(ret != 0) throw new PDFException(ret);

		return new PDFTextPage(handle);
	}
	
	/**
	 * Create a text page object from a PDF page.
	 * 
	 * @param page [in] A PDF page handle.
	 * @param textpage [out] Text page object.
	 *
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * 		<ul>
     *      	<li> {@link Constants#e_ErrParam Constants.e_ErrParam}</li>
         	<li> {@link Constants#e_ErrOutOfMemory Constants.e_ErrOutOfMemory } </li>
	 	</ul>
	 * */
	protected static native int Na_create(long page, Long textpage );
	
	/**
	 * Release a text page object.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_release(long textPageHandle );
	
	/**
	 * Get the character count.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param count [out] The character count in the text page object.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * */
	protected native int Na_countChars(long textPageHandle,Integer count);
	
	/**
	 * Get  characters string in a given range.
	 * 
	 * @param textPageHandle  [in]  Text page object.
	 * @param start [in] The index of start position, the parameter counts from 0.
	 * @param count [in] The character count,if this parameter is -1 then all characters 
	 * 		between start and the last character will be retrieved.
 	 * @param ret [out] The error code.
	 * */
	protected native String Na_getChars(long textPageHandle,  int start,  int count ,Integer ret);
	
	/**
	 * Get char index from its x-,y-axis.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param x [in] The x coordinate in the page.
	 * @param y [in] The y coordinate in the page.
	 * @param toleranceX [in] The tolerance of the char from the coordinate.
	 * @param charIndex [out] The character index.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int  Na_getCharIndexAtPos(long textPageHandle,  float x,float y,float toleranceX,Integer charIndex);
	
	/**
	 * Gets the next character index.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param currIndex [in] The current index of the text, the parameter counts from 0.
 	 * @param direction [in] The direction, as got in previous step.
 	 * @param nextIndex [out] The next character index begin with 0.
 	 * 
 	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * */
	protected native int  Na_getNextCharIndexByDirection(long textPageHandle, int currIndex,int direction,Integer nextIndex);
	
	/**
	 * Extracts link.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param textLink [out] The link collection object of the text page. 
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_extractLinks(long textPageHandle,Long textLink);
	
	/**
	 * Start a search.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param searchStr [in] String you want found in text page.
	 * @param flags [in] Search options, searchFlags. 
     *          Valid values:
     *          <li>{@link PDFTextSearch#FLAG_MATCHCASE FLAG_MATCHCASE}</li> 
     *          <li>{@link PDFTextSearch#FLAG_MATCHWHOLEWORD FLAG_MATCHWHOLEWORD}</li>
     *          <li>{@link PDFTextSearch#FLAG_CONSECUTIVE FLAG_CONSECUTIVE}</li>
 	 * @param startIndex [in] The index of start position to begin searching, 
 	 * 		If this parameter is -1 which means continue the last search, if not hit in the char_count range, then 
 	 * 		search the rest of the whole page, and if the function is called first time, the search should base on 
 	 * 		the position -1.
 	 * @param searchTextHandle [out] The text search object(PDFTextSearch).
 	 * 
 	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_startSearch(long textPageHandle,String searchStr,int flags,int startIndex, Long searchTextHandle );
	
	/**
	 * This function is used to test. need to export which parameter.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param fileHandle [in] Handle of the file. 
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 *
	 */
	protected native int Na_exportToFile(long textPageHandle,long fileHandle);
	
	/**
	 * According to the start and count to select the text.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param startIndex [in] The index of start position, the parameter counts from 0.
 	 * @param count [in] The character count,if this parameter is -1 then all characters 
 	 * 		between start and the last character will be retrieved.
	 * @param selectionHandle [out] A PDFTextSelection object.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 *
	 */
	protected native int Na_selectByRange(long textPageHandle,int startIndex,int count, Long selectionHandle);
	
	/**
	 * Select the rectangle text.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param rect [in] The position of the text object.
	 * @param selectionHandle PDFTextSelection [out] Selection handle.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 *
	 */
	protected native int Na_selectByRectangle(long textPageHandle,RectF rect, Long selectionHandle);
	
	/**
	 * Get the CharInfo object with the char_index that you want.
	 * 
	 * @param textPageHandle [in] Text page object.
	 * @param charIndex [in] The index of the character, the parameter counts from 0.
	 * @param charInfo [out] The CharInfo object to fill.
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_getCharInfo( long textPageHandle, int charIndex, CharInfo charInfo );

	/**
	 * Creates a text page from a PDF page.
	 *
	 * @param page [in]	A PDF page.
	 * @param flags [in]. Text parsing flags, valid values are(such as {@link PDFTextPage#TEXT_PARSEOPTION_STREAMORDER TEXT_PARSEOPTION_STREAMORDER}):
	 * 		<li>0, means using default text parsing option which are contents order, does not ignore controversy.</li>
	 * 		<li>Bit 0 controls parsing by contents order or stream order. 0 means contents order and 1 means stream order.</li>
	 *		<li>Bit 1 controls whether output hyphen when reading across lines.</li>
	 * 
	 * @param textpage [out] The text page handle.
	 *
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * 		<ul>
     *      	<li> {@link Constants#e_ErrParam Constants.e_ErrParam}</li>
         	<li> {@link Constants#e_ErrOutOfMemory Constants.e_ErrOutOfMemory } </li>
	 	</ul>
	 *
	 *
	 * */
	private static native int Na_create( long page, int flags, Long textpage);
}
