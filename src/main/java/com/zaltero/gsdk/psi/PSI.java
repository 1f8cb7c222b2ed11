package com.zaltero.gsdk.psi;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.IInvalidate;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.annots.Annot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Zaltero Pen Signature SDK.
 *  Provide some methods, such as initialize PSI, release PSI and convert PSI to PDF ANNOT.
 * 
 */
public class PSI {
    
    /** Line to point type. Line to target point.*/
    public static final int PT_LINETO		= 0x02;
    
    /** Move to point type. Move to target point.*/
    public static final int PT_MOVETO		= 0x06;
    
    /** End path point type. End this path.*/    
    public static final int PT_ENDPATH		= 0x08;

    /**
     * 0 means there is no native PSI object, either before create succeeds or after release. Every
     * method except invalidateRect throws PDFException(9999) while it is 0.
     */
    private long mPsiHandle = 0;    
  
    /** Constructor. 
     *  
     *  @param handle	The long integer handle of PSI.
     */
    protected PSI(long handle){
    	mPsiHandle = handle; 
    }
    
    /** Create PSI. 
     *  
     *  @param  simulate		Flag passed to the native creation call.
     *  @return					The PSI object successed to be created.
     */
    public static PSI create(boolean simulate) throws PDFException{
        // The native call returns the handle through this Long. A fresh object from new is used
        // rather than Long.valueOf, because small values from valueOf are shared cached instances.
        Long handle = new Long(0);
        int ret = Na_create(simulate, handle);
        if(0 != ret)
            throw new PDFException(ret);
        // Auto-unboxes the handle that Na_create filled in.
        return new PSI(handle); 
    }
    
    /** Initialize canvas of PSI. 
     *  
     *  @param width	The canvas width.
     *  @param height	The canvas height.
     */
    public void initCanvas(float width, float height) throws PDFException{
        if( 0 == mPsiHandle ) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        
        // Both dimensions must be strictly positive. A zero width or height is rejected with -9
        // before native code is reached.
        if(width <= 0 || height <= 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        
        int ret = Na_initCanvas(mPsiHandle, width, height);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }        
    }
    
    /** Release PSI. 
     */
    public void release() throws PDFException{
         if(0 == mPsiHandle)
        	 throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        int ret = Na_release(mPsiHandle);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }
        // The handle is cleared only after the native release succeeds, so a failed release leaves
        // it set for another attempt. Releasing again after success throws 9999.
        mPsiHandle = 0;      
    }
    
    /** Set ink color. 
     *  
     *  @param  color	The ink color.
     */
    public void setInkColor(int color) throws PDFException{
        if(0 == mPsiHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

        int ret = Na_setInkColor(mPsiHandle, color);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }
    }
    
    /** Set ink thickness. 
     *  
     *  @param  diameter The ink diameter. This value should be at least 1 pixel.
     */
    public void setInkDiameter(int diameter) throws PDFException{
        // The handle check comes first, so a released PSI reports 9999 even when the diameter is
        // also below 1.
        if(0 == mPsiHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        else if(diameter < 1)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        
        int ret = Na_setInkDiameter(mPsiHandle, diameter);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }
    }
    
    /** Set opacity. 
     *  @param opacity A number between [0,1]
     */
    public void setOpacity(float opacity) throws PDFException{
        // The range is inclusive, so opacity 0 and 1 are both accepted.
        if(0 == mPsiHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        else if(opacity < 0 || opacity > 1)
        	throw new PDFException(PDFException.ERRCODE_PARAM);
        
        int ret = Na_setOpcity(mPsiHandle, opacity);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }
    }

    /** Get PSI contents boundary.
     *
     *  @return    The bounding rectangle of drawn signature.  
     */
    public RectF getContentsRect() throws PDFException{
    	 if(0 == mPsiHandle)
             throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);        
    	 RectF rectf = new RectF();
    	 // The native call fills this RectF in place. On error no rectangle is returned.
    	 int ret = Na_getContentsRect(mPsiHandle, rectf);
    	 if(0 != ret)
    		 throw new PDFException(ret);
    	 return rectf;    	 
    }
    
    /** Add new point. 
     *  Add points into PSI for moving tracks.
     *  
     *  @param point	The new point position.
     *  @param pressure	The pressure of the new point. Valid value range: 0~1.
     *  @param type		The track type of the new point, MT\LT\ET.
     */
    public void addPoint(PointF point,float pressure, int type) throws PDFException{
        // Pressure is accepted inclusively in [0,1]. The type is passed through unchecked and
        // should be one of the PT_ constants.
        if(0 == mPsiHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        else if(pressure < 0 || pressure > 1)
        	throw new PDFException(PDFException.ERRCODE_PARAM);
        int ret = Na_addPoint(mPsiHandle, point.x, point.y, pressure, type);
        if(0 != ret)
        	throw new PDFException(ret);
    }
    
    /** Render to specified position on the render.
     *  
     *  @param  render       The specified render.
     *  @param  target       The target position in the render coordinate system.
     *  @param  bufferWidth  The renderer buffer-area width.
     *  @param  bufferHeight The renderer buffer-area height.
     *  @param  pointf       The source position.
     */
    public void render(Renderer render,Point target,int bufferWidth,int bufferHeight,PointF pointf) throws PDFException{
        if(0 == mPsiHandle)
        	throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        else if(null == render)
        	throw new PDFException(PDFException.ERRCODE_PARAM); 
        // target supplies the integer position, and pointf is passed as the native scrollX
        // and scrollY.
        int ret = Na_render(mPsiHandle, render.getHandle(), target.x, target.y, bufferWidth, bufferHeight, pointf.x, pointf.y);
        if(0 != ret)
        	throw new PDFException(ret);
    }
    
    /** Convert to PDF Annot object.
     *  
     *  @param  renderRect   The render rectangle.
     *  @param  pdfPage      The PDFPage will be apply.
     *  @param  rect         The PDF annotation rect.
     */        
    public Annot convertToPDFAnnot(RectF renderRect, PDFPage pdfPage,RectF rect) throws PDFException {
        // A page whose handle is 0 is rejected with -9, the same as a null argument.
        if(0 == mPsiHandle)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        else if(null == renderRect || null == pdfPage || 0 == pdfPage.getHandle() || null == rect)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        Long annotHandle = new Long(0);
        int err = Na_convertToPDFAnnot(mPsiHandle, renderRect, pdfPage.getHandle(), rect, annotHandle);
        if( 0 != err ) {
            throw new PDFException(err);
        }
        // Returns null rather than throwing if the reflective call to Annot.create fails.
        return createAnnot(annotHandle);
    }
    
    /** Invalidate the view with the target rectangle.
     * 
	 * @param  invalidate	Specifies the invalidate interface. It is called when callback invalidateRect is called.
	 */    
    public void invalidateRect(IInvalidate invalidate) throws PDFException {
        // Does not use the PSI handle, so it works before create or after release. A null listener
        // is reported with 9999.
        if(null == invalidate)
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        int ret = Na_invalidateRect(invalidate);
        if( 0 != ret ) {
            throw new PDFException(ret);
        }
    }    
    
    // Annot.create is not public, so it is called through reflection.
    private Annot createAnnot(long handle){
		Annot annot = null;
		Class<Annot> clazz = Annot.class;
		try {
			// setAccessible lifts the Java access check for this one call and is undone below.
			// Every reflection failure is only logged, which leaves annot null.
			Method method = clazz.getDeclaredMethod("create",long.class);
			method.setAccessible(true);
			try {
				annot = (Annot)method.invoke(null, handle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Not reached when getDeclaredMethod throws, since no method was obtained.
			method.setAccessible(false);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return annot;
	} 
    
	//JNI functions..
	protected static native int Na_create(boolean simulate, Long handle);		
	protected native int Na_release(long psiHandle);
	protected native int Na_initCanvas(long psiHandle, float contentWidth, float contentHeight);
	protected native int Na_setInkColor(long psiHandle, int color);
	protected native int Na_setInkDiameter(long psiHandle, int diameter);
	protected native int Na_setOpcity(long psiHandle,float opacity);
	protected native int Na_getContentsRect(long psiHandle, RectF rect);
	protected native int Na_addPoint(long psiHandle, float x, float y,float scale, int type);
	protected native int Na_render(long psiHandle, long rendererHandle, int x, int y, int width, int height, float scrollX, float scrollY);
	protected native int Na_convertToPDFAnnot(long psiHandle, RectF renderRect, long pdfPageHandle, RectF rect,Long annotHandle);
	protected native int Na_invalidateRect(IInvalidate invalidate);	 
}
