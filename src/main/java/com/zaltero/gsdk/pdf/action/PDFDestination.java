package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * This class represents PDF destination.
 */
public class PDFDestination {
	
	/**Zoom factor */
	public static final int ZOOM_FACTOR = 1;
	/**Fit page */
	public static final int ZOOM_FITPAGE = 2;
	/**Fit width */
	public static final int ZOOM_FITWIDTH = 3;
	/**Fit height */
	public static final int ZOOM_FITHEIGHT = 4;
	/**Fit rectangle */
	public static final int ZOOM_FITRECT = 5;
	/**Fit content*/
	public static final int ZOOM_FITCONTENT = 6;
	/**Fit content width*/
	public static final int ZOOM_FITCONTENTWIDTH = 7;
	/**Fit content height */
	public static final int ZOOM_FITCONTENTHEIGHT = 8;

	/**PDF destination page index*/
	private int 		pageIndex = 0;
	/**PDF destination zoom mode*/
	private int 		zoomMode = 0;
	/**PDF destination params*/
	private float[]  	params = null;

	/**
	 * Constructor
	 * @param pageIndex Destination page index.
	 * @param zoomMode Destination zoom mode.
	 * @param params  Params of destination.
	 */
	protected PDFDestination(int pageIndex, int zoomMode, float[] params) {
		this.pageIndex = pageIndex;
		this.zoomMode = zoomMode;
		// The params array is kept by reference, so later changes the caller makes to it show
		// through getParams.
		this.params = params;
	}

	/**
	 * Constructor (Without parameter)
	 */
	protected PDFDestination() {
	}

	/**
	 * Get new destination object
	 * @param pageIndex Destination page index (0-based).
	 * @param zoomMode Destination zoom mode,like {@link #ZOOM_FACTOR}.
	 * @param params Destination parameters associated with zoom mode.
	 *               The number of parameters and their meaning 
	 *               can vary depending on the value of zoom mode.
	 *               For example, if zoom mode is ZOOM_FACTOR,
	 *               you can set three parameters(left,top and zoom),then,
	 *               params's value EQUALS new float[left,top,zoom].
	 * @return New destination object
	 * @throws PDFException Thrown if params don't fit the zoom mode or the zoom mode is out of the defined range.
	 */
	public static PDFDestination create(int pageIndex, int zoomMode, float[] params) throws PDFException
	{
		// Null params are allowed only for ZOOM_FITPAGE and ZOOM_FITCONTENT. This check runs
		// before the range check, so an out-of-range mode with null params gives -9, not -16.
		if( params == null ){
			if( zoomMode==ZOOM_FITPAGE || zoomMode == ZOOM_FITCONTENT){
				
			}else{
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}
		
		if( zoomMode >= ZOOM_FACTOR && zoomMode <= ZOOM_FITCONTENTHEIGHT ){
		}else{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED); 
		}
		
		// Required lengths: ZOOM_FACTOR 3 (left, top, zoom), the four width and height modes 1,
		// ZOOM_FITRECT 4. ZOOM_FITPAGE and ZOOM_FITCONTENT accept any length, or null.
		switch( zoomMode ){
			case ZOOM_FACTOR:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 3 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
			case ZOOM_FITPAGE:
				break;
			case ZOOM_FITWIDTH:
			case ZOOM_FITHEIGHT:
			case ZOOM_FITCONTENTWIDTH:
			case ZOOM_FITCONTENTHEIGHT:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 1 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
			case ZOOM_FITRECT:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 4 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
		}
		
		return new PDFDestination( pageIndex, zoomMode, params );
	}
	
	/**
	 * Get destination page index.
	 * @return Page index.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Set destination page index.
	 * @param pageIndex Page index.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Get destination zoom mode.
	 * @return Destination zoom mode.
	 */
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Set destination zoom mode.
	 * @param zoomMode Zoom mode.
	 * @throws PDFException
	 */
	public void setZoomMode(int zoomMode) throws PDFException{
		// Only the mode is checked. Existing params are not rechecked against the new mode, so set
		// the mode before calling setParams.
		if( zoomMode >= ZOOM_FACTOR && zoomMode <= ZOOM_FITCONTENTHEIGHT ){
			this.zoomMode = zoomMode;
		}else{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
	}

	/**
	 * Get parameters of destination.
	 * @return Parameters of destination.
	 */
	public float[] getParams() {
		return params;
	}

	/**
	 * Set parameters of destination.
	 * @param params Parameters of destination.
	 * @throws PDFException
	 */
	public void setParams(float[] params) throws PDFException {
		// Same null and length rules as create(), checked against the current zoomMode.
		if( params == null ){
			if( zoomMode==ZOOM_FITPAGE || zoomMode == ZOOM_FITCONTENT){
			}else{
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}

		switch( zoomMode ){
			case ZOOM_FACTOR:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 3 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
			case ZOOM_FITPAGE:
				break;
			case ZOOM_FITWIDTH:
			case ZOOM_FITHEIGHT:
			case ZOOM_FITCONTENTWIDTH:
			case ZOOM_FITCONTENTHEIGHT:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 1 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
			case ZOOM_FITRECT:
				if( params == null ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}else if( params.length != 4 ){
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
				break;
		}
		
		this.params = params;
	}
}
