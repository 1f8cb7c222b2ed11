package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

/**
 * <P>
 * The PDFPath class represents smooth shape and other digital design.
 * 
 */
public class PDFPath {
	/** A point of a path, with its position and type. */
	public static class PDFPoint {
		/**
		 * Never null unless setValue is given null; setPoint rejects such a point with -9.
		 */
		private PointF value = new PointF();
		/**
		 * -1 means undefined; it lies outside the range setPoint accepts.
		 */
		private int type = -1;
		/** indicates closing the figure */
		public static final int TYPE_CLOSEFIGURE = 1;
		/** indicates the line */
		public static final int TYPE_LINETO = 2;
		/** indicates Bezier control point */
		public static final int TYPE_BEZIERTO = 4;
		/** indicates moving to destination point */
		public static final int TYPE_MOVETO = 6;
		
		/**
		 * <P>
		 * Get the position value of point.
		 * 
		 * @return the position value of point.
		 */		
		public PointF getValue() {
			// Returns the stored object itself, so changing it changes this point.
			return value;
		}
		
		/**
		 * <P>
		 * Get the type of point.
		 * 
		 * @return the type of point. If it is -1, the type of point is not defined.
		 */				
		public int getType() {
			return type;
		}
		
		/**
		 * <P>
		 * Set the position value of point.
		 * 
		 * @param point the position value of point. It cannot be null.
		 */			
		public void setValue(PointF point) {
			// Stores the reference without copying; later changes to the caller's PointF show
			// through.
			this.value = point;
		}
		
		/**
		 * <P>
		 * Set the type of point.
		 * 
		 * @param type the type of point. It must be one of the following values: {@link #TYPE_CLOSEFIGURE}, {@link #TYPE_LINETO}, {@link #TYPE_BEZIERTO}, {@link #TYPE_MOVETO}.
		 */					
		public void setType(int type) {
			this.type = type;
		}
	}

	// Status codes: 0 success, -14 data not found, -9 invalid parameter, 9999 invalid handle.
	protected long handle = 0;
	
	
	protected PDFPath(long handle) {
		// 0 means no native object; every method except getHandle throws 9999 for it.
		this.handle = handle;
	}
	
	
	/**
	 * <P>
	 * Constructs a PDFPath object.
	 * 
	 * @return a new PDFPath object.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 						Please refer to Error Codes in PDFException.	
	 */	
    public static PDFPath create() throws PDFException {
        Long handle = new Long(0);
        // The native call reports the new handle through this Long; a nonzero status throws before
        // any PDFPath is built.
        int ret = Na_create(handle);
        if (ret != 0)
        	throw new PDFException(ret);
        
        return new PDFPath(handle);
    }
    
    
	/**
	 * <P>
	 * All points in this PDFPath object are removed.
	 * 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 						Please refer to Error Codes in PDFException.	
	 */		
	public void clear() throws PDFException {
		if (handle == 0) 
        	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Clears the points but keeps the handle, so the path can be reused.
		int ret = Na_clear(handle);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	/**
	 * <P>
	 * The resources are released.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 						Please refer to Error Codes in PDFException.	
	 */		
	public void release() throws PDFException {
		if (handle == 0) 
        	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_release(handle);
		if (ret != 0)
			throw new PDFException(ret);
		
		// Cleared only after a successful native release; later calls throw 9999.
		this.handle = 0;
	}
	

	/**
	 * <P>
	 * The handle of PDFPath object is returned. Others can use it to initialize other object constructors.
	 * @return The handle of PDFPath object.
	 */		
	public long getHandle() {
		// Not checked; returns 0 after release().
		return this.handle;
	}

	
	/**
	 * <P>
	 * Counts the number of points in this PDFPath object.
	 * @return The number of points in this PDFPath object.
	 * @throws PDFException if an error occurred while this function was executing.
	 * 						Please refer to Error Codes in PDFException.	
	 */			
	public int countPoints() throws PDFException {
		if (handle == 0) 
        	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer count = new Integer(0);
		int ret = Na_countPoints(handle, count);
		if (ret != 0)
			throw new PDFException(ret);
		return count;
	}
	
	
	/**
	 * <P>
	 * Increases the number of points in the PDFPath object.
	 * @param count The input number of points to be increased.
	 * @throws PDFException if an error occurred while this function was executing.
	 * 						Please refer to Error Codes in PDFException.	
	 */		
	public void addPointsCount(int count) throws PDFException {
		if (handle == 0) 
        	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Negative counts are rejected with -9; a count of 0 still reaches the native call.
		if (count < 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_addPointsCount(handle, count);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Get the point object value by the 0-based index, "index".
	 * @param index The input 0-based index of the point in PDFPath object. It must be greater than or equal to 0.
	 * @return If the function succeeds, it returns the PDFPoint object, otherwise it returns null.
	 * @throws PDFException if an error occurred while this function was executing.
	 * 						Please refer to Error Codes in PDFException.	
	 */	
	public PDFPoint getPoint(int index) throws PDFException {
		if (handle == 0) 
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A negative index returns null without a native call; an index past the end gives -14,
		// which also returns null.
		if (index < 0)
			return null;
		
		PDFPoint point = new PDFPoint();
		int ret = Na_getPoint(handle, index, point);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;
		
		return point;
	}
	
	
	/**
	 * <P>
	 * Set the point object value by the 0-based index, "index".
	 * @param index The input 0-based index of the point to be set in the PDFPath object.
	 * @param point The PDFPoint object to be set into the PDFPath object.
	 * @return If succeeds, return true, otherwise return false. If "index" is out of range, it cannot be set into the PDFPath object, return false.
	 * @throws PDFException if an error occurred while this function was executing.  
	 *                             Please refer to Error Codes in PDFException.	
	 */		
	public boolean setPoint(int index, PDFPoint point) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// type must lie between TYPE_CLOSEFIGURE and TYPE_MOVETO (1..6). A new PDFPoint, whose
		// type is -1, fails this check and throws -9.
		if (point == null || point.value == null || 
				point.type < PDFPoint.TYPE_CLOSEFIGURE || point.type > PDFPoint.TYPE_MOVETO)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// The point is checked first, so a bad point with a negative index throws rather than
		// returning false.
		if (index < 0)
			return false;
		
		int ret = Na_setPoint(handle, index, point);
		// -14 means the index is out of range, and the method returns false.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		
		return true;
	}
	
	
	/**
	 * <P>
	 * Remove the point object by the 0-based index, "index".
	 * @param index The 0-based index of the point to be removed in the PDFPath object.
	 * @return If succeeds, return true, otherwise return false. If "index" is out of range, it cannot be set into the PDFPath object, return false.
	 * @throws PDFException if an error occurred while this function was executing.  Please refer to Error Codes in PDFException.	
	 */		
	public boolean removePoint(int index) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A negative index returns false; an index past the end returns false through -14.
		if (index < 0) 
			return false;
		
		int ret = Na_removePoint(handle, index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		
		return true;
	}
	
	
	/**
	 * <P>
	 * Set the next PDFPoint (which is move_to point) data.
	 * @param point The point object to be set into the path object. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing. 
	 * 					Please refer to Error Codes in PDFException.
	 */	
	public void moveTo(PointF point) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (point == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// Any nonzero status throws. Only the index-based methods and closeFigure turn -14 into
		// false.
		int ret = Na_moveTo(handle, point);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	/**
	 * <P>
	 * Add the next PDFPoint (which is line_to point) data.
	 * @param point The point object to be set into the path object. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing. Please refer to Error Codes in PDFException.	
	 */	
	public void lineTo(PointF point) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (point == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_lineTo(handle, point);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	/**
	 * <P>
	 * Add three more option points(which is bezier points) into the path.
	 * @param point1 The first bezier point to be set into the path. It cannot be empty.
	 * @param point2 The second bezier point to be set into the path. It cannot be empty.
	 * @param point3 The third bezier point to be set into the path. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing.Please refer to Error Codes in PDFException.	
	 */		
	public void cubicBezierTo(PointF point1, PointF point2, PointF point3) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (point1 == null || point2 == null || point3 == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// The three points are passed in order: two control points, then the end point.
		int ret = Na_cubicBezierTo(handle, point1, point2, point3);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Add a rectangle(x,y,right,bottom) into the path.
	 * @param rect The area defined by coordinates of the rectangle in the left-top and right-bottom as RectF. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 					Please refer to Error Codes in PDFException.	
	 */			
	public void appendRect(RectF rect) throws PDFException {
		if (handle == 0) throw
    		new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (rect == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// The RectF gives left, top, right and bottom; no ordering check is made in Java.
		int ret = Na_appendRect(handle, rect);
		if (ret != 0)
			throw new PDFException(ret);
	}

	
	/**
	 * <P>
	 * Add a ellipse(x,y,right,bottom) into the path.
	 * @param rect The area defined by coordinates of the ellipse in the left-top and right-bottom as RectF. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 						Please refer to Error Codes in PDFException.	
	 */			
	public void appendEllipse(RectF rect) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (rect == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_appendEllipse(handle, rect);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	/**
	 * <P>
	 * Closes the current figure of the path.
	 * @return If the figure is closed, return true; if there is nothing to close, return false.
	 * @throws PDFException if an error occurred while this function was executing.
	 * 						Please refer to Error Codes in PDFException.	
	 */		
	public boolean closeFigure() throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_closeFigure(handle);
		// -14 means there is no open figure to close, and the method returns false.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		
		return true;
	}
	
	
	/**
	 * <P>
	 * Transform the path object.
	 * @param matrix The matrix unit for transformation. It cannot be empty.
	 * @throws PDFException if an error occurred while this function was executing.
	 * 						Please refer to Error Codes in PDFException.	
	 */			
	public void transform(Matrix matrix) throws PDFException {
		if (handle == 0)
	    	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (matrix == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_transform(handle, matrix);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	
	/**
	 * Static because no PDFPath object exists yet when create() runs.
	 */
	protected static native int Na_create(Long handle);
	protected native int Na_clear(long handle);
	protected native int Na_release(long handle);	
	protected native int Na_countPoints(long handle, Integer count);
	protected native int Na_addPointsCount(long handle, int count);
	protected native int Na_getPoint(long handle, int index, PDFPoint point);
	protected native int Na_setPoint(long handle, int index, PDFPoint point);
	protected native int Na_removePoint(long handle, int index);	
	protected native int Na_moveTo(long handle, PointF point);
	protected native int Na_lineTo(long handle, PointF point);
	protected native int Na_cubicBezierTo(long handle, PointF point1, 
			PointF point2, PointF point3);	
	protected native int Na_appendRect(long handle, RectF rect);
	protected native int Na_appendEllipse(long handle, RectF rect);
	protected native int Na_closeFigure(long handle);
	protected native int Na_transform(long handle, Matrix matrix);
}
