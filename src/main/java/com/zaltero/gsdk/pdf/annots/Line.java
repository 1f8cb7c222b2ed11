package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/** Line annot. 
 */
public class Line extends Markup {
	/**@exclude Protected construction function*/
	protected Line(long handle) {
		super(handle);
	}
	
	/**
	 * Get the endpoint styles of line.
	 * @return If success, it returns an array filled with the start and end styles; else return null.
	 * @exception PDFException 
	 * @see #setLineEndingStyle
	 */
	public String[] getLineEndingStyles() throws PDFException
	{
		// A zero handle means no native annotation backs this object. Every method here throws
		// 9999 in that case before any native call.
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// ret is the status slot of the native call and is read after it returns. 0 gives the
		// styles, -14 gives null rather than an exception, and any other code is thrown.
		Integer ret = new Integer(0);
		String[] style = Na_getLineEndingStyles(mAnnotHandle, ret);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return null;
			}
			return style;
		}
		throw new PDFException(ret);
	}
	
	/**
	 * Set the endpoint style of line.
	 * @param startingStyle [in] The start style.
	 * @param endingStyle   [in] The end style.
	 * @return No return value.
	 * @exception PDFException 
	 * 			  If start style or end style is null or empty, then the exception code is e_ErrParam.
	 * @see #getLineEndingStyles
	 */
	public void setLineEndingStyle(String startingStyle, String endingStyle) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// trim() makes whitespace-only styles such as " " fail as well as null and empty ones. All
		// are rejected with -9 before any native call.
		if (startingStyle == null || startingStyle.trim().length() == 0 || endingStyle == null || endingStyle.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the line position.
	 * @return If success, it returns an array formed by start point and end point of line.
	 * @exception PDFException
	 * @see #setLinePosition
	 */
	public PointF[]	getLinePosition() throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Both points start at (0, 0) and are handed to the native call to fill. On -14 they are
		// dropped and null is returned, so callers never get the placeholder zeros as a line.
		PointF start = new PointF(0, 0);
		PointF end   = new PointF(0, 0);
		
		int ret = Na_getLinePosition(mAnnotHandle, start, end);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return null;
			}
			PointF[] linePosition = new PointF[2];
			linePosition[0] = start;
			linePosition[1] = end;
			return linePosition;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 *  Set the line position.
	 *  @param start [in] The start of point.
	 *  @param end   [in] The end of point.
	 *  @return No return value.
	 *  @exception PDFException
	 *  		   If start point or end point is null, the exception code is e_ErrParam.
	 *  @see #getLinePosition
	 **/ 
	public void	setLinePosition(PointF start, PointF end) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (start == null || end == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setLinePosition(mAnnotHandle, start, end);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the leader line length.
	 * @return If success, it returns the leader line length measured from the endpoint of the line to the corresponding endpoint of the leader line; else return 0.
	 * @exception PDFException 
	 * @see #setLeaderLineLength
	 */
	public float getLeaderLineLength() throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// length starts at 0 and is returned as held on both 0 and -14. So a length the native
		// call does not set reads as 0 and never throws. The Float is unboxed on return.
		Float length = new Float(0);
		int ret = Na_getLeaderLineLength(mAnnotHandle, length);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return length;
		}
		throw new PDFException(ret);
	}
	
	/**
	 * Set the leader line length.
	 * @param length [in] Length of leader line.
	 * @return No return value.
	 * @exception PDFException 
	 * @see #getLeaderLineLength
	 */
	public void setLeaderLineLength(float length) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// No range check here, unlike the extension and offset setters; any float, including a
		// negative one, is passed on.
		int ret = Na_setLeaderLineLength(mAnnotHandle, length);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the leadered line extensionding length.
	 * @return If success, it returns the length of the leader line extension; else return 0.
	 * @exception PDFException 
	 * @see #setLeaderLineExtension
	 */
	public float getLeaderLineExtension() throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Same rule as the leader line length: on 0 or -14 the held value is returned, which stays
		// 0 unless the native call sets it.
		Float extLength = new Float(0);
		int ret = Na_getLeaderLineExtension(mAnnotHandle, extLength);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return extLength;
		}
		throw new PDFException(ret);
	}
	
	/**
	 * Set the leadered line extensionding length.
	 * @param extLength [in] The length of the leader line extension.
	 * @return No return value.
	 * @exception PDFException 
	 * 			  If the length is smaller than 0, the exception code is e_ErrParam.
	 * @see #getLeaderLineExtension
	 */
	public void setLeaderLineExtension(float extLength) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// A negative extension is refused with -9 before the native call; 0 is allowed.
		if (extLength < 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setLeaderLineExtension(mAnnotHandle, extLength);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the leadered line offset length.
	 * @return If success, it returns the length of the leader line offset; else return 0.
	 * @exception PDFException 
	 * @see #setLeaderLineOffset
	 */
	public float getLeaderLineOffset() throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Same rule again: -14 is not an error and returns the held offset, 0 by default.
		Float offset = new Float(0);
		int ret = Na_getLeaderLineOffset(mAnnotHandle, offset);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return offset;
		}
		throw new PDFException(ret);
	}
	
	/**
	 * Set the leadered line offset length.
	 * @param offset [in] The length of the leader line offset.
	 * @return No return value.
	 * @exception PDFException 
	 * 			  If the length is smaller than 0, the exception code is e_ErrParam.
	 * @see #getLeaderLineOffset
	 */
	public void	setLeaderLineOffset(float offset) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Same bound as the extension: the offset must be 0 or more.
		if (offset < 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setLeaderLineOffset(mAnnotHandle, offset);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Whether this line has a caption contents.
	 * @return If there is a caption, it returns true; otherwise return false.
	 * @exception PDFException 
	 * @see #setCaptionVisibility
	 * @see #getCaptionPosition
	 * @see #setCaptionPosition
	 * @see #getCaptionOffset
	 * @see #setCaptionOffset
	 */
	public boolean hasCaptionContents() throws PDFException
	{	
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// hasCap starts false, so -14 reports no caption instead of throwing.
		Boolean hasCap = new Boolean(false);
		int ret = Na_hasCaptionContents(mAnnotHandle, hasCap);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return hasCap;
		}
		throw new PDFException(ret);
	}
	
	/**
	 * Set whether the caption of the line should be displayed.
	 * @param isVisible [in] Indicates whether the caption of the line should be displayed, "true" for displayed; "false" for not.
	 * @return No return value.
	 * @exception PDFException 
	 * @see #hasCaptionContents
	 */
	public void setCaptionVisibility(boolean isVisible) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setCaptionVisibility(mAnnotHandle, isVisible);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the position type of the caption.
	 * @return If success, it returns "Inline" or "Top"; else return the null string.
	 * @exception PDFException 
	 * @see #setCaptionPosition
	 */
	public String getCaptionPosition() throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		// On -14 whatever caption holds is returned, which may be null.
		String caption = Na_getCaptionPosition(mAnnotHandle, ret);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return caption;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 *  Set position type of the caption.
	 *  @param captionPos [in] The position type of the caption. "Inline" for within the line; "Top" for above the line.
	 *  @return No return value.
	 *  @exception PDFException 
	 *  		   If the captionPos is not "Inline" or "Top", the exception code is e_ErrParam.
	 *  @see #getCaptionPosition
	 *  @see #hasCaptionContents
	 *  @see #setCaptionVisibility
	 *  @see #getCaptionOffset
	 *  @see #setCaptionOffset
	 **/ 
	public void setCaptionPosition(String captionPos) throws PDFException
	{
		if (0 == mAnnotHandle)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Only the exact, case-sensitive strings "Inline" and "Top" pass. A null argument fails
		// both equals calls and also gives -9.
		if (!"Inline".equals(captionPos) && !"Top".equals(captionPos))
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setCaptionPosition(mAnnotHandle, captionPos);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the caption offset.
	 * @return If success, it returns the caption offset array; else return null.
	 * @exception PDFException 
	 * @see #setCaptionOffset
	 */
	public float[] getCaptionOffset() throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The status starts at -1, not 0 as in the other getters, so it counts as a failure unless
		// the native call sets it to 0. Unlike them, -14 is not accepted here and is thrown.
		Integer ret = new Integer(-1);
		float[] offset = Na_getCaptionOffset(mAnnotHandle, ret);
		if (ret == 0)
		{
			return offset;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 *  Set the caption offset.
	 *  @param offsetX [in] X-offset from the position of line.
	 *  @param offsetY [in] Y-offset from the position of line.
	 *  @return No return value.
	 *  @exception PDFException 
	 *  @see #getCaptionOffset
	 **/ 
	public void	setCaptionOffset(float offsetX, float offsetY) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Both offsets are passed on unchecked and may be negative.
		int ret = Na_setCaptionOffset(mAnnotHandle, offsetX, offsetY);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	@Override
	public void resetAppearance() throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
	
		// Any nonzero status is thrown here, including -14, which most getters treat as no value.
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	/**@exclude*/protected native int	  Na_getLinePosition(long handle, PointF start, PointF end);
	/**@exclude*/protected native int    Na_setLinePosition(long handle, PointF start, PointF end);
	/**@exclude*/protected native int    Na_getLeaderLineLength(long handle, Float length);
	/**@exclude*/protected native int    Na_setLeaderLineLength(long handle, float length);
	/**@exclude*/protected native int    Na_getLeaderLineExtension(long handle, Float extLength);
	/**@exclude*/protected native int    Na_setLeaderLineExtension(long handle, float extLength);
	/**@exclude*/protected native int    Na_getLeaderLineOffset(long handle, Float offset);
	/**@exclude*/protected native int    Na_setLeaderLineOffset(long handle, float offset);
	/**@exclude*/protected native int    Na_hasCaptionContents(long handle, Boolean hasCap);
	/**@exclude*/protected native int    Na_setCaptionVisibility(long handle, boolean isVisible);
	/**@exclude*/protected native String Na_getCaptionPosition(long handle, Integer ret);
	/**@exclude*/protected native int    Na_setCaptionPosition(long handle, String captionPos);
	/**@exclude*/protected native float[]Na_getCaptionOffset(long handle, Integer ret);
	/**@exclude*/protected native int    Na_setCaptionOffset(long handle, float offsetX, float offsetY);
}
