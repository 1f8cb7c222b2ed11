package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.SizeF;

/**
 * The reflow page, the text can be display by the phone.
 * <p>
 *     Advanced Usage.
 * </p>
 */
public class PDFReflowPage {

    /**
     * Flag values for startParse. That method passes them to the native side without checking
     * them.
     */
    public static final int REFLOWFLAG_NORMAL	= 0; /** Default reflow method that with the optimized text layout on the small screen.*/
	public static final int REFLOWFLAG_IMAGE	= 1; /** Images are also included in the reflow page. */
	
	/**
	 * Zero means the page was never created or has been released. Every method except getHandle
	 * throws 9999 when it is zero.
	 */
	private long mReflowPageHandle = 0; /** Reflow Page Handle. */
	
	/**
	 * Wraps a handle returned by Na_create. The object holds that handle until release() succeeds.
	 */
	protected PDFReflowPage( long handle )
	{
		mReflowPageHandle = handle;
	}

    /** Get the reflow page handle.
     *
     * @return Reflow page handle		If success.
     * 			0 					If fail.
     */
	public long getHandle() { return mReflowPageHandle; }

    /**
     * Create a reflow page handle.
     *
     * @param page [in]	A pdf page(PDFPage).
     * @return A reflow page object.
     *
     * @exception 	If error happens, exception will be thrown.
     * 		<li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the given page is null.
     */
	public static PDFReflowPage create( PDFPage page ) throws PDFException
	{
		// A page whose handle is 0 is rejected with the parameter error (-9), the same as a null
		// page, before any native call.
		if( page == null || page.getHandle() == 0 )	throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// The native side writes the new handle into this boxed out parameter. It is built with
		// new so it is a private instance; autoboxing or Long.valueOf would return the shared
		// cached Long for 0.
		Long  				handle = new Long( 0 );
		int ret = Na_create( page.getHandle(), handle );
	
		if(ret != 0)
			throw new PDFException( ret );
		
		// The filled Long is unboxed into the handle field here.
		return new PDFReflowPage(handle);
	}
	
	/** Release a reflow page handle.
	 *
	 * @exception If error happens, exception will be thrown.
	 */
	public void release() throws PDFException
	{
		// 9999 marks a zero handle, meaning already released or never valid. A second release
		// therefore throws instead of reaching Na_release.
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_release( mReflowPageHandle );
		
		if(ret != 0)
			throw new PDFException( ret );
		
		// The handle is cleared only after the native call succeeds. After a failed release the
		// object still holds its handle.
		mReflowPageHandle = 0;
	}
	
	/** Get the transformation matrix of the reflow page.
	 *
	 * @param x        	[in]	The x offset of the PDF device origin(top-left corner) relative to the
     *                              page origin(bottom-left corner), measured in pixels.
	 * @param y            [in]	The y offset of the PDF device origin(top-left corner) relative to the
     *                              page origin(bottom-left corner), measured in pixels.
	 * @param width 		[in]	The width of the PDF device.
	 * @param height 		[in]	The height of the PDF device.
	 * @param rotation          [in]	The display rotation, Rotation enumeration.
     *                              <ul>
     *                                  <li>Values:</li>
     *                                  <li>{@link PDFPage#ROTATION_0 PDFPage.ROTATION_0}</li>
     *                                  <li>{@link PDFPage#ROTATION_90 PDFPage.ROTATION_90}</li>
     *                                  <li>{@link PDFPage#ROTATION_180 PDFPage.ROTATION_180}</li>
     *                                  <li>{@link PDFPage#ROTATION_270 PDFPage.ROTATION_270}</li>
     *                              </ul>
	 * @return The matrix container(android.graphics.Matrix).
	 * 				If success.(Its values are set in the method)
	 *
	 * @exception If error happens, exception will be thrown.
	 *        <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the value of rotation is invalid.</li>
	 */
	public Matrix getMatrix( int x, int y, int width, int height, int rotation ) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Rotation must be 0 to 3, one value for each of ROTATION_0, 90, 180 and 270. Anything
		// else fails before the native call.
		if( rotation < PDFPage.ROTATION_0 || rotation > PDFPage.ROTATION_270 ) throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// A fresh Matrix is made on every call. The native side writes its values and the caller
		// receives this instance.
		Matrix			matrix = new Matrix();
		
		int ret = Na_getMatrix( mReflowPageHandle, x, y, width, height, rotation, matrix);
		
		if(ret != 0)
			throw new PDFException( ret );
		
		return matrix;
	}
	
	/** Set the spacing between the lines on the reflow page.
	 *
	 * @param lineSpace 	[in]	The spacing between the lines(pixel).
	 *
	 * @exception If error happens, exception will be thrown.
	 */
	public void setLineSpace( float lineSpace ) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// This method does no range check, so any lineSpace value is passed to the native side.
		int ret = Na_setLineSpace( mReflowPageHandle, lineSpace );
		
		if(ret != 0)
			throw new PDFException( ret );
	}
	
	/** Set the reflow page set size.
     * The reflow page for display by size of page, so set page size will You can get a better display effect.
	 *
	 * @param width		[in] The width of the PDF device.
	 * @param height		[in] The height of the PDF device.
	 *
	 * @exception If error happens, exception will be thrown.
	 *        <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: if width or height is not greater than 20.</li>
	 */
	public void setSize( float width, float height ) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Both sides must be strictly greater than 20. For example, 20 x 100 is rejected and 20.5
		// x 100 is accepted.
		if( width <= 20 || height <= 20 ) throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_setSize( mReflowPageHandle, width, height );
		
		if(ret != 0)
			throw new PDFException( ret );

	}
	
	/** Get the content size of the reflow page.
	 *
	 * @return The SizeF object.
	 * 	@see SizeF
	 *
	 * @exception If error happens, exception will be thrown.
	 */
	public SizeF getContentSize() throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The native side fills this object. It is returned only when that call reports 0.
		SizeF 			size = new SizeF();
		
		int ret = Na_getContentSize( mReflowPageHandle, size );
		
		if(ret != 0)
			throw new PDFException( ret );
		
		return size;
	}
	
	/** Get the indentification data(string) at the specified location of the reflow page.
	 *
	 * @param matrix		[in]	The matrix.
	 * @param point 		[in] Coordinates on the device.
	 *
	 * @return The focus ID string.
	 * @exception If error happens, exception will be thrown.
	 */
	public String getFocusData( Matrix matrix, Point point ) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Null arguments are rejected here, so a null never reaches the native call.
		if( matrix == null || point == null )	throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// The native call returns the string, so its status comes back through this boxed out
		// parameter. It is built with new so it does not use the shared Integer cache.
		Integer 			ret = new Integer( 0 );
		
		String				str = Na_getFocusData( mReflowPageHandle, matrix, point, ret );
		
		// The status is checked before returning, so a string from a failed call is never passed
		// to the caller.
		if( ret.intValue() != 0 )	throw new PDFException( ret.intValue() );
		return str;
	}
	
	/** Get the location by transmitted focus string.
	 *
	 * @param matrix 		[in] The matrix.
	 * @param focusData 	[in] The focus string.
	 *
	 * @return The coordinates on the device(Point object).
	 *      @see Point
	 *
	 * @exception If error happens, exception will be thrown.
	 *            <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the matrix or focusData is null.</li>
	 */
	public Point getFocusPos( Matrix matrix, String focusData ) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A blank focus string such as "  " is rejected like null, because trim() leaves it empty.
		if( matrix == null || focusData == null || focusData.trim().length() < 1 ) throw new PDFException(PDFException.ERRCODE_PARAM);
		
		Point pt = new Point();
		
		int ret = Na_getFocusPos( mReflowPageHandle, matrix, focusData, pt);
		
		if(ret != 0)
			throw new PDFException( ret );
		
		return pt;
	}
	
	/**
	 * Start parsing page.
	 * 
	 * @param flags [in] Reflow parsing flags(at present just for images), valid values:
	 * <br>{@link PDFReflowPage#REFLOWFLAG_IMAGE REFLOWFLAG_IMAGE}
	 * <br>{@link PDFReflowPage#REFLOWFLAG_NORMAL REFLOWFLAG_NORMAL}
	 * 
	 * @return
	 * 		A Progress object, use the object to track reflow parse progress. 
	 * 
	 * @exception	If error happens, exception will be thrown.
	 *         <li>{@link Constants#e_ErrFormat Constants.e_ErrFormat}: If the format of the page is not supported.</li>
	 * 
	 */
	public Progress startParse(int flags) throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Receives the progress handle. Only the returned Progress keeps it; this page stores
		// nothing.
		Long reflowProgressHandle = new Long(0);
		
		// flags is passed through without a range check.
		int ret = Na_startParse( mReflowPageHandle, flags, reflowProgressHandle);
		
		if(ret != 0)
			throw new PDFException( ret );
		
		Progress	progress = new Progress(reflowProgressHandle);
		
		return progress;
	}

	/**
	 * Begin a to render page.
	 * 
	 * @param context [in] The render context(RenderContext object).
	 * @param render [in] The renderer(Renderer object).
	 * 
	 * @return A Progress object. 
	 *		  If success.
	 * @exception If error happens, exception will be thrown.
     *            <li>{@link Constants#e_ErrParam Constants.e_ErrParam}: If the Renderer or RenderContext is null.</li>
     */
	public Progress startRender( RenderContext context, Renderer render ) throws PDFException
	{
		if( mReflowPageHandle == 0)
			throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
		
		// A zero handle on either argument is rejected with -9, the same as a null argument.
		if( context == null || context.getHandle() == 0 || render == null || render.getHandle() == 0 )
			throw new PDFException( PDFException.ERRCODE_PARAM );
		
		Long  			renderProgress = new Long(0);
		
		int ret = Na_startRender( mReflowPageHandle, context.getHandle(), render.getHandle(), renderProgress );

		if(ret != 0)
			throw new PDFException( ret );
		
		Progress progress = new Progress( renderProgress );
		
		return progress;
		
	}
	
	/**
	 * Get text page from the reflow page object.
	 * 
	 * @return	A text page(PDFTextPage).
     *
     * @exception If error happens, exception will be thrown.
	 */
	public PDFTextPage getTextPage() throws PDFException
	{
		if( mReflowPageHandle == 0 ) throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Long  			textPageHandle = new Long(0);

		// Each call wraps the returned handle in a new PDFTextPage object.
		int ret = Na_getTextPage( mReflowPageHandle, textPageHandle );
		
		if(ret != 0)
			throw new PDFException( ret );
		
		PDFTextPage pdfTextPage = new PDFTextPage( textPageHandle );
		
		return pdfTextPage;
	}
	
	/**
	 * Create a reflow page from a pdf page.
	 * 
 	 * @param pageHandle [in] A pdf page handle.
 	 * @param reflowPageHandle [out] Current reflow page handle.
 	 * 
 	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
 	 * 		<ul>
     *      	<li> {@link Constants#e_ErrParam Constants.e_ErrParam}</li>
         	<li> {@link Constants#e_ErrOutOfMemory Constants.e_ErrOutOfMemory } </li>
	 	</ul>
 	 * 
	 * */
	protected static native int Na_create(long pageHandle, Long reflowPageHandle);

	/**
	 * Release a reflow page.
	 * 
	 * @param reflowPageHandle [in] Reflow page handle.
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 */
	protected native int Na_release(long reflowPageHandle);

	/**
	 * Get the transformation matrix of the reflow page.
	 * 
	 * @param reflowPageHandle [in] Reflow page handle.
	 * @param x [in] The x offset of the PDF device origin(top-left corner) relative to the page origin(bottom-left
	 * 		corner), measured in pixels.
	 * @param y [in] The y offset of the PDF device origin(top-left corner) relative to the page origin(bottom-left
	 * 		corner), measured in pixels.
	 * @param width [in] The width of the PDF device.
	 * @param height [in] The height of the PDF device.
	 * @param rotation [in] The display rotation, Rotation enumeration.
	 * @param matrix [out] The matrix container(android.graphics.Matrix).
	 * 
	 * @return This method returns an integer goto one of the predefined error codes defined in class Constants.
	 * 		<ul>
     *      	<li> {@link Constants#e_ErrParam Constants.e_ErrParam}</li>
         	<li> {@link Constants#e_ErrOutOfMemory Constants.e_ErrOutOfMemory } </li>
	 	</ul>
	 * */
	protected native int Na_getMatrix(long reflowPageHandle, int x, int y, int width, int height, int rotation, Matrix matrix);


	/**
	 * The natives below follow the same pattern: an int status (0 on success), with results
	 * written into the object passed in. Na_getFocusData is the exception: it returns the string
	 * and reports status through its Integer argument.
	 */
	protected native int Na_setLineSpace(long reflowPageHandle,float linespacing);
	
	protected native int Na_setSize(long reflowPageHandle,float w,float h);
	
	protected native int Na_getContentSize(long reflowPageHandle,SizeF size);
	
	protected native String Na_getFocusData(long reflowPageHandle,Matrix matrix,Point point,Integer error);
	
	protected native int Na_getFocusPos(long reflowPageHandle,Matrix matrix,String focusData,Point point);
	
	protected native int Na_startParse(long reflowPageHandle,int flags, Long reflowProgressHandle);
	
	protected native int Na_startRender(long reflowPageHandle, long rendercontextHandle, long renderHandle, Long renderProgress);
	
	protected native int Na_getTextPage(long reflowPageHandle,Long textPageHandl);
}
