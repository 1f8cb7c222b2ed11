package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormControl;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.SizeF;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * PDF page, which is the basic element of the page model.
 * <p>
 * To detect if there are any animations, developers should parse the page firstly and get the placement of animations. 
 * Next, developer can start to play the animations or start to render the page.
 * <p>
 * For details about animations and multi-layers, please refer to the related chapters of getting start.
 * <p>
 * Terms:
 * <p>
 * Flatten: use PDF action to automatically trigger function on the PDF page to convert annots to a part of page's content. 
 * For details, please refer to the related chapter of pdf development and <code>flatten</code>
 * Transformation Matrix： used to perform the transformation between the page's coordinates and the device's coordinates. 
 * For details, please refer to the related chapter of pdf development.
 */
public class PDFPage {
	/** The normal render flag. */
	public static final int RENDERFLAG_NORMAL		= 0x00;
	/** The quick draw render flag, which contains only simple contents of the page and images. */
	public static final int RENDERFLAG_QUICKDRAW 	= 0x01;
	
	/** The const value means that the parsing content will contain all the PDF information.*/
	public static final int PARSEFLAG_NORMAL 		= 0x00;
	/** The const value means that the parsing content will only contain the text information.*/
	public static final int PARSEFLAG_TEXTONLY		= 0x01;
	
	/** The const value means that the page will not rotate.*/
	public static final int ROTATION_0 				= 0;
	/** The const value means that the page will rotate 90 degrees clockwise.*/
	public static final int ROTATION_90 			= 1;
	/** The const value means that the page will rotate 180 degrees clockwise.*/
	public static final int ROTATION_180 			= 2;
	/** The const value means that the page will rotate 270 degrees clockwise.*/
	public static final int ROTATION_270 			= 3;
	
	/** The const value means that the Page's margin is the contents bounding box.*/
	public static final int MARGIN_CONTENTSBBOX		= 0x00;
	/** The const value means that the Page's margin is in order to remove the ads for image.*/
	public static final int MARGIN_DETECTION		= 0x01;
	
	/** The const value means that the page box is media box.*/
	public static final int BOX_MEDIABOX			= 0x00;
	/** The const value means that the page box is crop box.*/
	public static final int BOX_CROPBOX				= 0x01; 
	/** The const value means that the page box is trim box.*/
	public static final int BOX_TRIMBOX				= 0x02;
	/** The const value means that the page box is art box.*/
	public static final int BOX_ARTBOX				= 0x03;
	/** The const value means that the page box is bleed box.*/
	public static final int BOX_BLEEDBOX 			= 0x04;
	
	/** The const value means that doing flatten on the page for rendering.*/
	public static final int FLATTENFLAG_DISPLAY 	= 0x00;
	/** The const value means that doing flatten on the page for printing.*/
	public static final int FLATTENFLAG_PRINT       = 0x01;
	/** The const value means that not flattening annots.*/
	public static final int FLATTENFLAG_NOANNOT     = 0x02;
	/** The const value means that not flattening from controls.*/
	public static final int FLATTENFLAG_NOFORMCONTROL = 0x04;
		
	/** The const means that the trigger type will be triggered if the page is played Page Object.*/
	public static final int TRIGGER_PAGE_PO			= 0x00;
	/** The const means that the trigger type will be triggered if the page is played PC.*/
	public static final int TRIGGER_PAGE_PC			= 0x01;
	
	/** C++ pointer. Points to the page object handle. */
	private long mPageHandle		= 0;
	/** Page's index. */
	private int mPageindex			= 0;
	
	/** The page objects of this page. */
	private PageObjects pageObjects	= null;
	/** The document that owns this page. */
	private PDFDocument mDocument	= null;
	/** Store all annots objects created from this page. */
	private HashMap<Long, Object> mAnnots	= null;
	/**
	 * Whether loadAnnots has succeeded. Every method that works on annotations, other than
	 * loadAnnots and unloadAnnots, throws -18 while this is false. loadAnnots sets it, and
	 * unloadAnnots and empty() clear it, holding mLoadLock, the monitor those methods synchronize
	 * on.
	 */
	private Boolean isLoaded = new Boolean(false); 
	
	private final Object mLoadLock = new Object();
	
	protected boolean isNewCreated = false;
	
	/**
	 * Page object constructor.
	 *
	 * @param document			[in] Reference to the document object, which is the owner of the page.
	 * @param pageHandle		[in] Reference to C++ page object pointer, which has been initialized beforehand.
	 * @param pageIndex			[in] The page's index of the document page.
	 * 
	 * @return None.
	 */
	protected PDFPage(PDFDocument document, long pageHandle, int pageIndex) {
		mDocument = document;
		mPageHandle		= pageHandle;
		mPageindex 		= pageIndex;
		
		// Created once here and never reassigned, so createAnnot, removeAnnot and empty() can lock
		// on it.
		mAnnots = new HashMap<Long, Object>();
	}
	
	/**
	 * Get the pageHandle.
	 * 
	 * @return The C++ page object pointer.
	 */
	public long getHandle() { return mPageHandle; }
	
	/**
	 * Get the document field.
	 * 
	 * @return The document object.
	 */
	public PDFDocument getDocument(){ return mDocument; }

	/**
	 * Resets Java-side page state: marks annots unloaded, drops the cached Annot wrappers and
	 * drops the cached PageObjects. No native call is made here.
	 */
	protected void empty() {
		synchronized(mLoadLock) {
			isLoaded = false;
			// FUNCTION:
			// 关闭页面时，若页面已加载批注对象，则释放所有批注内存。
			synchronized(mAnnots) {
				if (mAnnots != null && !mAnnots.isEmpty() ) {
					// clear all annot objects
					mAnnots.clear();
				}
			}
		}
		
		// With the cache gone, the next getPageObjects asks the native page for a fresh handle.
		pageObjects = null;

	}
	
	/**
	 * Set the C++ pointer of the page handle.
	 *
	 * @param handle      C++ pointer of the page handle.
	 * 
	 * @return None.
	 */
	protected void setHandle(long handle) {
		// Setting 0 makes every public method throw 9999 until a nonzero handle is set again.
		mPageHandle = handle;
	}
	
	/**
	 * Detect if the page is parsed.
	 *
	 * @return Returns true if the page is parsed, otherwise false is returned.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * </ul>
	 */
	public boolean isParsed() throws PDFException{
		
		// Every public method that reaches native code starts with this check: a handle of 0
		// throws 9999 before any native call.
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The native call reports the answer by writing into this object, since a Java Boolean
		// cannot be changed from Java code. That is why a fresh instance is created rather than
		// sharing Boolean.FALSE. The Integer and Long out-parameters in this class follow the same
		// pattern.
		Boolean isParsed = new Boolean(false);
		
		int ret = Na_isParsed(mPageHandle, isParsed);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return isParsed.booleanValue();
	}
	
	/**
	 * Get the size of the page.
	 *
	 * @return Returns current page size.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * </ul>
	 */
	public SizeF getSize() throws PDFException{
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		SizeF pageSize = new SizeF();
		
		int ret = Na_getSize(mPageHandle, pageSize);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return pageSize;
	}

	/**
	 * Get the display matrix for a specify display area and rotate.
	 *
	 * @param x			[in] The x coordinate of left-top point of device ROI (Region Of Interesting).
	 * @param y			[in] The y coordinate of left-top point of device ROI (Region Of Interesting).
	 * @param width		[in] The device pixel width of device ROI.
	 * @param height	[in] The device pixel height of device ROI.
	 * @param rotate	[in] The clockwise rotation of the page. See ＂values descriptions in <code>ROTATION_</code>＂.
	 * 
	 * @return The transformation matrix.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParam rotate is not existent. </li>
	 * </ul>
	 */
	public Matrix getDisplayMatrix(int x, int y, int width, int height, int rotation) throws PDFException {
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// rotation is a ROTATION_ code from 0 to 3, each step a quarter turn clockwise.
		// ROTATION_270 is 3, so passing 270 throws -9.
		if( !( rotation >= ROTATION_0 && rotation <= ROTATION_270 ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Matrix matrix = new Matrix();
		
		int ret = Na_getDisplayMatrix(mPageHandle, x, y, width, height, rotation, matrix);
		if (ret != 0) {
			throw new PDFException(ret);
		}
			
		return matrix;
	}
	
	/**
	 * Get the index of the page, current page's location in the document.
	 * 
	 * @return The page's index.
	 */
	public int getIndex() { return mPageindex; } 
	
	/**
	 * Get the rotation of the page, which is specified in /Rotation in page dictionary.
	 *
	 * @return Return the rotation value in degrees(0,1,2,3).
	 *  
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * </ul>
	 */
	public int getRotation() throws PDFException {
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer rotation = new Integer(-1);
		
		int ret = Na_getRotation(mPageHandle, rotation);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return rotation.intValue();
	}

	/**
	 * Get the matrix that transform the page coordinate system to device coordinate system.
	 *
	 * @param srcRect	[in] The rectangle, describing an area in page, whose coordinate system is the page coordinate system.  
	 * @param dstRect	[in] The rectangle, describing a certain physical device, whose coordinate system is the device coordinate system. 
	 * @param rotate	[in] The clockwise rotation of the page. See ＂values descriptions in <code>ROTATION_</code>＂.
	 * 
	 * @return The transformation matrix.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams srcRect and dstRect is not existent. </li>
	 * </ul>
	 */
	public Matrix transformPageToDevice(RectF srcRect, Rect dstRect, int rotation) throws PDFException{
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if( !( srcRect != null && dstRect != null &&
			rotation >= ROTATION_0 && rotation <= ROTATION_270 ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Matrix matrix = new Matrix();
		
		// The native call gets no page handle: the matrix comes only from the two rectangles and
		// the rotation.
		int nRet = Na_transformPageToDevice(srcRect, dstRect, rotation, matrix);
		if(nRet != 0)
			throw new PDFException(nRet);
		
		return matrix;
	}
	
	/**
	 * Get the matrix that transform the device coordinate system to page coordinate system.
	 *
	 * @param srcRect	[in] The rectangle, describing a certain physical device, whose coordinate system is the device coordinate system.
	 * @param dstRect	[in] The rectangle, describing an area in page, whose coordinate system is the page coordinate system. 
	 * @param rotate	[in] The clockwise rotation of the page. See ＂values descriptions in <code>ROTATION_</code>＂.
	 * 
	 * @return The transformation matrix.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams srcRect and dstRect is not existent. </li>
	 * </ul>
	 */
	public Matrix transformDeviceToPage(Rect srcRect, RectF dstRect, int rotation) throws PDFException {
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if( !( srcRect != null && dstRect != null &&
			rotation >= ROTATION_0 && rotation <= ROTATION_270 ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Matrix matrix = new Matrix();	
		
		// As in transformPageToDevice, only the rectangles and rotation reach native code.
		int nRet = Na_transformDeviceToPage(srcRect, dstRect, rotation, matrix);
		if(nRet != 0)
			throw new PDFException(nRet);
		
		return matrix;
	}
	
	/**
	 * Calculate the real content bounding box of the page.
	 *
	 * @param flags		[in] The value may be <code>MARGIN_</code>. 
	 * 
	 * @return Returns the real content bounding box of current page.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParam flags is unknown.</li>
	 * </ul>
	 */
	public RectF calcContentBBox(int flags) throws PDFException{
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only MARGIN_CONTENTSBBOX (0) and MARGIN_DETECTION (1) are accepted.
		if( !( flags >= MARGIN_CONTENTSBBOX && flags <= MARGIN_DETECTION ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		RectF rectBBox = new RectF();
		
		int nRet = Na_calcContentBBox(mPageHandle, flags, rectBBox);
		if(nRet != 0)
			throw new PDFException(nRet);
			
		return rectBBox;
	}
	
	/**
	 * Get the specific type of box.
	 *
	 * @param type		[in] The type of the page's box. See ＂values descriptions in <code>BOX_</code>＂.
	 * 
	 * @return Returns the specific type of box of current page.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParam type is unknown.</li>
	 * </ul>
	 */
	public RectF getBox(int type) throws PDFException {
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Accepts BOX_MEDIABOX through BOX_BLEEDBOX, the codes 0 to 4. setBox uses the same range.
		if( !( type >= BOX_MEDIABOX && type <= BOX_BLEEDBOX ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		RectF pageBox = new RectF();
		
		int nRet = Na_getBox(mPageHandle, type, pageBox);
		// A -14 result is not thrown. The caller gets the rectangle as the native call left it,
		// which starts as an all-zero RectF.
		if( nRet != 0 && nRet != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(nRet);
		
		return pageBox;
	}

	/**
	 * Start analyzing animations and then start loading pages to implement progressive loading.
	 * <p>
	 * When parsing, the parse progress will continually parse layer, annot, object to generate page's view element.
	 * <p>
	 * The purpose of loading page step by step is to increase the beginning-to-display speed, improve performance and save memory.
	 *
	 * @param flags		[in] The value must be one of <code>PARSEFLAG_</code> values. The default value is <code>PARSEFLAG_NORMAL</code>. 
	 * 
	 * @return Returns the parse progress object startParse(), which is the controller of the parse progress.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParam flag is unknown.</li>
	 * </ul>
	 */
	public Progress startParse(int flags) throws PDFException{

		if (mPageHandle == 0) 
		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only the two PARSEFLAG_ values are accepted; they are not combined as bits here.
		if(!(flags == PARSEFLAG_NORMAL || flags == PARSEFLAG_TEXTONLY))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		Long progressHandle = new Long(0);
		int ret = Na_startParse(mPageHandle, flags, progressHandle);
		// A return of 2 does not throw; the Progress is then built with handle -1 instead of the
		// value the native call reported.
		if (ret == Progress.FINISHED)
			progressHandle = Progress.FINISHED_HANDLE;
		// Every other nonzero result throws, so only 0 and 2 yield a Progress.
		if (ret != 0 && ret != Progress.FINISHED) {
			throw new PDFException(ret);
		}
		
		return new Progress(progressHandle);

	}

	/**
	 * Start the progress of rendering a page.
	 * 
	 * @param context		[in] The render context. See <code>RenderContext</code>.
	 * @param renderer		[in] The renderer of the graphic library. See <code>Renderer</code>.
	 * @param flags			[in] Flags for rendering. See ＂values descriptions in <code>RENDERFLAG_</code>＂.
	 * 
	 * @return Returns the render progress object, which is the controller of the rendering operation.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown. </li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * </ul>
	 */
	public Progress startRender(RenderContext context, Renderer render, int flags) throws PDFException{
		
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A context or renderer with handle 0 counts as missing. flags must be RENDERFLAG_NORMAL
		// or RENDERFLAG_QUICKDRAW.
		if(!(context != null && context.getHandle() != 0 && 
			render != null && render.getHandle() != 0 && flags >=  RENDERFLAG_NORMAL && flags <= RENDERFLAG_QUICKDRAW) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0);
		int ret = Na_Render_StartPage(mPageHandle, context.getHandle(), render.getHandle(), flags, handle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return new Progress(handle);

	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	/// Annot enumerations
	
	private Annot 	createAnnot(Long handle) {
		
		// Every Java Annot for a native handle is built here, so repeated lookups of the same
		// annotation return the same object. Callers already hold mLoadLock and then take
		// mAnnots, the same order empty() and removeAnnot() use; keep that order when adding new
		// callers.
		synchronized (mAnnots) {
			// A zero handle yields null and is never put in the cache.
			if(handle == 0)
				return null;
			
			// The cache is keyed by handle value, and a hit skips the reflective creation below.
			Annot annot = (Annot) mAnnots.get( handle );
			if(annot != null) 
				return annot;
			
			// Annot.create is not public, so it is invoked reflectively.
		    try {
		        Class<?> clazz = Annot.class;
		        Class<?>[] args = new Class[1];
		        args[0] = long.class;
		        // method.invoke(null, ...) only works while Annot.create(long) is static; an instance
		        // method would raise a NullPointerException that none of these catch blocks
		        // handle.
		        Method method = clazz.getDeclaredMethod("create", args);
		        method.setAccessible(true);  
		        Object arguments[] = new Object[1];
		        arguments[0] = handle;
		        try {
		          // Reflective failures are printed, not rethrown, so callers get null rather than
		          // a PDFException.
		          annot = (Annot) method.invoke(null, arguments);
		        } catch (IllegalArgumentException e) {
		          e.printStackTrace();
		        } catch (IllegalAccessException e) {
		          e.printStackTrace();
		        } catch (InvocationTargetException e) {
		          e.printStackTrace();
		        }
		        method.setAccessible(false);
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (NoSuchMethodException e) {
		        e.printStackTrace();
		    }
			
			// The wrapper stays cached under its handle until removeAnnot or empty() drops it.
			mAnnots.put(handle, annot);
			
			return annot;
		}
	}
	
	/**
	 * Load annotations of the page.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The load annotation operation is out of memory.</li>
	 * </ul>
	 */
	public void loadAnnots() throws PDFException {
		// Annots must be loaded before they can be enumerated.
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			// Loading is idempotent: a second call returns without calling native code.
			if (isLoaded) {
				return;
			}
			int ret = Na_loadAnnots(mPageHandle);
			if(ret != 0)
			{
				throw new PDFException(ret);
			}
			
			// Set only after the native load succeeds, so a failed load leaves the page unloaded
			// and a retry calls Na_loadAnnots again.
			isLoaded = new Boolean(true);
		}
	}

	/**
	 * Unload annots of the page.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The unload annots operation is out of memory.</li>
	 * </ul>
	 */
	public void unloadAnnots() throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			// Unloading a page that is not loaded does nothing.
			if (!isLoaded) {
				return;
			}
			int ret = Na_unloadAnnots(mPageHandle);
			if(ret != 0) {
				throw new PDFException(ret);
			}
			// The Annot wrappers in mAnnots are kept; only empty() and removeAnnot remove entries.
			isLoaded = false;
		}
	}
	
	/**
	 * Get the array of all annotations that is available to be focused on.
	 *
	 * @param reserved		[in] Reserved, must be null.
	 * 
	 * @return Returns the array of all annotations objects that is available to be focused on.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The get all has been out of memory.</li>
	 * </ul>
	 */
	public Annot[] getAllAnnotsByTabOrder(String reserved) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			Integer ret = new Integer(0);
			long[] annotHandle = Na_getAllAnnotsByTabOrder(mPageHandle, reserved, ret);
			// The status comes back through the Integer argument, because the return value carries
			// the handle array.
			if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
				throw new PDFException(ret);
			}

			// A -14 status yields null rather than an exception, and so does a null array. A
			// zero-length array yields an empty Annot array.
			if(ret == PDFException.ERRCODE_NOTFOUND) {
				return null;
			}
			
			if(annotHandle == null)
				return null;
			
			Annot[] annots = new Annot[annotHandle.length];
			
			for(int i = 0; i < annots.length; i++) {
				// Each handle goes through the cache, so the array holds the same objects earlier
				// lookups returned.
				annots[i] = createAnnot(annotHandle[i]);
			}
			
			return annots;
		}
	}
	
	/**
	 * Count the number of annotations that are available to support focus.
	 *  
	 * @param reserved		[in] Reserved, must be null.
	 * 
	 * @return Returns the number of annotations that are available to support focus.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The count annots operation is out of memory.</li>
	 * </ul>
	 */
	public int countAnnots(String reserved) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			Integer count = new Integer(0);
			int ret = Na_countAnnots(mPageHandle, reserved, count);
			if(ret != 0) {
				throw new PDFException(ret);
			}
			
			return count.intValue();
		}
	}

	
	/**
	 * Get annotation specified by index from the array of annotations that are available to support focus.
	 *
	 * @param reserved	[in]		Reserved, must be null.
	 * @param index		[in]		The index of getting the annotation. 
	 * 
	 * @return Returns the annotation object specified by index from the array of annotations that are available to support focus.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The get annotation operation is out of memory.</li>
	 * </ul>
	 */
	public Annot getAnnot(String reserved, int index) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// A negative index returns null without a native call. Other indexes are passed on,
			// and a -14 result also yields null.
			if(index < 0) return null;
			
			Long annotHandle = new Long(0);
			int ret = Na_getAnnot(mPageHandle, reserved, index, annotHandle);
			if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
				throw new PDFException(ret);
			}
			if(ret == PDFException.ERRCODE_NOTFOUND) {
				return null;
			}
			
			return createAnnot(annotHandle);	
		}
	}
	
	/**
	 * Get the top level annotation that is available to support focus at the specified point in page coordinate system.
	 * <p>
	 * The specified point must in the bound-box of annotation. 
	 * 
	 * @param reserved	[in]	Reserved, must be null.
	 * @param point		[in]	The point in page coordinate system.
	 * @param abs				The point's tolerance means that the touch point can be deviated from annotation by this value.
	 * 
	 * @return Returns the top level annotation that is available to support focus at the specified point in page coordinate system.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The get annotation operation is out of memory.</li>
	 * </ul>
	 */
	public Annot getAnnotAtPos(String reserved, PointF point, float abs) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// Note that the tolerance should be in the range of 0 - 30.
			if(point == null || abs < 0 || abs > 30) {
				// Both tolerance bounds are inclusive: 30 passes, 30.5 throws -9, and so does a
				// null point.
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			Long annotHandle = new Long(0);
			int ret = Na_getAnnotAtPos(mPageHandle, reserved, point.x, point.y, abs, annotHandle);
			if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
				throw new PDFException(ret);
			}
			
			if(ret == PDFException.ERRCODE_NOTFOUND) {
				return null;
			}
			
			return createAnnot(annotHandle);
		}
	}

	/**
	 * Find the top annotation that is available to support focus at the specified point in device coordinate system.
	 *
	 * @param reserved			[in]			Reserved, must be null.
	 * @param displayMatrix		[in]			The matrix used to transform page coordinates to device coordinates.
	 * @param pointPixel		[in]			The point in device coordinate system.
	 * @param abs				The max distance between the point and the annotation.
	 * 
	 * @return Returns the top annotation that is available to support focus at the specified point in device coordinate system.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The get annotation operation is out of memory.</li>
	 * </ul>
	 */
	public Annot getAnnotAtDevicePos(String reserved, Matrix displayMatrix, Point pointPixel, float abs) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// Note that the tolerance should be in the range of 0 - 30, and 
			// the tolerance unit is pixel.
			if(displayMatrix == null || pointPixel == null || abs < 0 || abs > 30){
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			Long annotHandle = new Long(0);
			// The pixel point goes to native code as two ints together with the matrix, not as a
			// precomputed page point.
			int ret = Na_getAnnotAtDevicePos(mPageHandle, reserved, displayMatrix, pointPixel.x, pointPixel.y, abs, annotHandle);
			if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
				throw new PDFException(ret);
			}

			if(ret == PDFException.ERRCODE_NOTFOUND) {
				return null;
			}
			
			return createAnnot(annotHandle);	
		}
	}
	
	/**
	 * Insert a annotation which includes appearance stream into the current page.
	 *
	 * @param rect				The annotation's rectangle position on the page.
	 * @param annotType			The annotation's type. For supported types, please refer to the types that defined in specification.
	 * @param reserved			Reserved, must be null.
	 * @param index				The array index of annotations.
	 * 
	 * @return Returns the new annotation.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrFileAccess}	- 	The appearance of the new annotation has failed to be drawed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The add annotation operation is out of memory.</li>
	 * </ul>
	 */
	public Annot addAnnot(RectF rect, String annotType, String reserved, int index) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// A type made only of whitespace is rejected like null, and rect must be non-null.
			// index is passed through unchecked.
			if(annotType == null || annotType.trim().length() == 0 || rect == null){
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			Long annotHandle = new Long(0);
			int ret = Na_addAnnot(mPageHandle, rect, annotType, reserved, index, annotHandle);
			if(ret != 0) {
				throw new PDFException(ret);
			}
			
			// The new annotation is registered in the cache, so later lookups of its handle return
			// this same object.
			return createAnnot(annotHandle);
		}
	}
	
	/**
	 * Remove annotation at specified index of array of annotations that are available to support focus.
	 *
	 * @param annot			[in]	The specified annotation.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The add annotation operation is out of memory.</li>
	 * </ul>
	 */
	public void removeAnnot(Annot annot) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// Checked after the loaded state, so an unloaded page reports -18 even when annot is
			// null.
			if(annot == null || annot.getHandle() == 0) 
				throw new PDFException(PDFException.ERRCODE_PARAM);
			
			int ret = Na_removeAnnot(mPageHandle, annot.getHandle());
			if(ret != 0) {
				throw new PDFException(ret);
			}
			
			synchronized(mAnnots) {
				// The cache entry is dropped only after the native removal succeeds, so a failed
				// removal leaves the wrapper cached.
				mAnnots.remove(annot.getHandle());
			}
		}
		
	}
	
	/**
	 * Start to render annotations with total rendering progress that is implemented useful for batch rendering.
	 * <p>
	 * By calling this method, developer can start a progress to render all annots, and set a pause flag in progress.
	 *
	 * @param context		[in] The render context. See <code>RenderContext</code>.
	 * @param renderer		[in] The renderer of the graphic library. See <code>Renderer</code>.
	 * @param annots		[in] The array of annotations that will be rendered.
	 * 
	 * @return Returns the render progress for rendering annotations.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The render operation is out of memory.</li>
	 * </ul>
	 */
	public Progress startRenderAnnots(RenderContext context, Renderer render, Annot[] annots) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			// A context or renderer with handle 0 counts as missing, and an empty annots array is
			// rejected.
			if(!(context != null && context.getHandle() != 0 && render != null && render.getHandle() != 0) 
					|| annots == null || annots.length <= 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}

			// One null entry, or one entry with handle 0, rejects the whole batch, so rendering
			// never starts with part of the list.
			for(int i = 0; i < annots.length; ++i)
			{
				if(!(annots[i] != null && annots[i].getHandle() != 0))
				{
					throw new PDFException(PDFException.ERRCODE_PARAM);
				}
			}
			
			Long handle = new Long(0);
			Long annHandle = new Long(0);
			int ret = Na_startRenderAnnots(mPageHandle, context.getHandle(), render.getHandle(), annots, annots.length, handle, annHandle);
			if(ret != 0) {
				throw new PDFException(ret);
			}
		
			Progress progress = new Progress(handle);
			// The Progress also carries the second handle the native call returned for this
			// annotation render.
			progress.setAnnotHandle(annHandle);
			
			return progress;
		}
	}
	
	/**
	 * Start to render an annotation with total rendering progress that is implemented useful for batch rendering.
	 * <p>
	 * By calling this method, developer can start a progress to render an annot, and set a pause flag in progress.
	 * <p>
	 * Unlike method startRenderAnnots, this function will traverse, and render every annotation which is available to be focused on page.
	 * 
	 * @param context		[in] The render context. See <code>RenderContext</code>.
	 * @param renderer		[in] The renderer of the graphic library. See <code>Renderer</code>.
	 * 
	 * @return Returns the render progress for rendering annotations on the page.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The render operation is out of memory.</li>
	 * </ul>
	 */
	public Progress startRenderPageAnnots(RenderContext context, Renderer render) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			if(!(context != null && context.getHandle() != 0 && render != null && render.getHandle() != 0)) 
			{
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			Long handle = new Long(0);
			int ret = Na_startRenderPageAnnots(mPageHandle, context.getHandle(), render.getHandle(), handle);
			if(ret != 0) {
				throw new PDFException(ret);
			}
			
			return new Progress(handle);
		}
	}
	
	/**
	 * Serialize the annotation.
	 *
	 * @param archive		[in] The specified serialization storage container object. See <code>Archive</code>. The new serialization storage container object that has been saved to disk as a file is available.
	 * @param annot			[in] The specified annotation object. The archive stores this object in a chunk of specified and unoccupied memory. undo/redo operations can be implemented with the serialization and the deserialization operations.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The serialize annotation operation is out of memory.</li>
	 * </ul>
	 */
	public void serializeAnnot(Archive archive, Annot annot) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			if(archive == null || archive.getHandle() == 0 || 
					annot == null || annot.getHandle() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			int ret = Na_serializeAnnot(mPageHandle, archive.getHandle(), annot.getHandle());
			if(ret != 0) {
				throw new PDFException(ret);
			}
		}
	}
	
	/**
	 * Deserialize a annotation.
	 * 
	 * @param archive		[in]             The specified serialization storage container object: See <code>Archive</code>.
	 * 
	 * @return Returns the specified unserialized annotation object.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The page has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The deserialize annotation operation is out of memory.</li>
	 * </ul>
	 */
	public Annot deserializeAnnot(Archive archive) throws PDFException {
		synchronized (mLoadLock) {
			if (mPageHandle == 0) 
				throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
			
			if (!isLoaded) {
				throw new PDFException(PDFException.ERRCODE_UNKNOWNSTATE);
			}
			
			if(archive == null || archive.getHandle() == 0) {
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			
			Long handle = new Long(0);
			int ret = Na_deserializeAnnot(mPageHandle, archive.getHandle(), handle);
			if(ret != 0) {
				throw new PDFException(ret);
			}
			
			return createAnnot(handle);
		}
	}
	
	/**
	 * Start the progress of rendering formControls.
	 *
	 * @param context				[in]         The rendering environment.
	 * @param renderer				[in]         The renderer of the graphic library.
	 * @param formControls		[in]         Specify the array of controls to be rendered.
	 * 
	 * @return Returns the render progress for rendering annotations.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The render operation is out of memory.</li>
	 * </ul>
	 */
	public Progress startRenderFormControls(RenderContext context, Renderer renderer, PDFFormControl[] formControls) throws PDFException{
		// Unlike the annotation render methods, this takes no lock and does not require loadAnnots
		// first.
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if(!(context != null && context.getHandle() != 0 && renderer != null && renderer.getHandle() != 0) 
				|| formControls == null || formControls.length <= 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Long handle = new Long(0);
		long formControlHandles[] = new long[formControls.length];
		
		// Handles are copied in array order while each entry is checked. A bad entry throws before
		// the native call, so a partly filled array never reaches it.
		for(int i = 0; i < formControlHandles.length; ++i)
		{
			if(! (formControls[i] != null && formControls[i].getHandle() != 0) )
			{
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
			formControlHandles[i] = formControls[i].getHandle();
		}
		
		Long formControlHandle = new Long(0);
		
		// No page handle is passed here, yet a page with handle 0 is still rejected above.
		int ret = Na_startRenderFormControls(context.getHandle(), renderer.getHandle(), 
					formControlHandles, handle, formControlHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		Progress progress = new Progress(handle);
		// The second handle from the native call is kept on the Progress alongside the main one.
		progress.setFormControlHandle(formControlHandle);		
		
		return progress;
	}
	
	/**
	 * Start the progress of rendering all formControls on this page.
	 *
	 * @param context				[in]         The rendering environment.
	 * @param renderer				[in]         The renderer of the graphic library.
	 * 
	 * @return Returns the render progress for rendering annotations.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The render operation is out of memory.</li>
	 * </ul>
	 */
	public Progress startRenderPageFormControls(RenderContext context, Renderer renderer) throws PDFException {
		// Like startRenderFormControls, this needs no loaded annotations and takes no lock.
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if(!(context != null && context.getHandle() != 0 && renderer != null && renderer.getHandle() != 0)) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Long handle = new Long(0);
		int ret = Na_startRenderPageFormControls(mPageHandle, context.getHandle(), renderer.getHandle(), handle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return new Progress(handle);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	/// Action enumerations
	/**
	 * Get the count of the action which is specific triggered when the page is being played.
	 * 
	 * @param trigger       [in]    The trigger of action. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * 
	 * @return Returns the count of the actions when the page is being played.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The count operation is out of memory.</li>
	 * </ul>
	 */
	public int countActions(int trigger)throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Only TRIGGER_PAGE_PO and TRIGGER_PAGE_PC are accepted; any other trigger throws -9. The
		// other action methods use the same check.
		if(trigger != TRIGGER_PAGE_PO && trigger != TRIGGER_PAGE_PC) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countActions(mPageHandle, trigger, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return count.intValue();
	}
	
	/**
	 * Get the action specified by index.
	 * 
	 * @param trigger       [in]    The trigger of action. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * @param index         [in]    The index of the action which is returned.
	 * 
	 * @return Returns the specified action specified by index.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	The get operation is out of memory.</li>
	 * </ul>
	 */
	public PDFAction getAction( int trigger, int index )throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(trigger != TRIGGER_PAGE_PO && trigger != TRIGGER_PAGE_PC) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		// A negative index returns null without a native call, and a -14 result also returns null.
		if(index < 0) return null;
		
		Long actionHandle = new Long(0);
		int ret = Na_getAction(mPageHandle, trigger, index, actionHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		
		PDFAction action = null;
		try {
		    Class<?> ownerClass = PDFAction.class;
		    Class<?>[] argsClass = new Class[1];
		    argsClass[0] = long.class;
		    // Same pattern as createAnnot: PDFAction.getAction(long) must stay static because it
		    // is invoked with a null target.
		    Method method = ownerClass.getDeclaredMethod("getAction", argsClass); //获取方法
		    method.setAccessible(true);
		    Object[] arguments = new Object[1];
		    // Method.invoke unboxes this Long to match the long parameter.
		    arguments[0] = actionHandle;
		    try {
		      // Any reflective failure is printed and the method returns null instead of throwing.
		      action = (PDFAction) method.invoke(null, arguments);
		    } catch (IllegalArgumentException e) {
		      e.printStackTrace();
		    } catch (IllegalAccessException e) {
		      e.printStackTrace();
		    } catch (InvocationTargetException e) {
		      e.printStackTrace();
		    }
		    method.setAccessible(false);
		} catch (SecurityException e) {
		    e.printStackTrace();
		} catch (NoSuchMethodException e) {
		    e.printStackTrace();
		} 
		
		return action;	
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/// SET methods
	
	/**
	 * Set the physical index of the page. 
	 * 
	 * @param index       [in]    The physical page's index that is going to modify.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * </ul>
	 */
	public void setIndex(int index )throws PDFException {
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if(index < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setIndex(mPageHandle, index);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// Updated only after the native call succeeds, so on failure getIndex still returns the
		// old index.
		mPageindex = index;
	}
	
	/**
	 * Set the size of page.
	 * 
	 * @param width       [in]    The page's width of the page that is going to modify. The unit is pixel.
	 * @param height      [in]    The page's height of the page that is going to modify.The unit is pixel.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * </ul>
	 */
	public void setSize(float width, float height )throws PDFException {
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Zero width or height is accepted; only negative values throw -9.
		if(width < 0 || height < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setSize(mPageHandle, width, height);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the rotation of page.
	 * 
	 * @param rotation       [in]    The clockwise rotation properties of the page. See ＂values descriptions in <code>ROTATION_</code>＂.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParam rotate is not existent.</li>
	 * </ul>
	 */
	public void setRotation(int rotation)throws PDFException {
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Same codes as getDisplayMatrix: 1 means a quarter turn, and passing 90 throws -9.
		if(rotation < ROTATION_0 || rotation > ROTATION_270) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setRotation(mPageHandle, rotation);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the specific type of page's margin box.
	 * 
	 * @param type       [in]    The specific type of page's margin box. See ＂values descriptions in <code>BOX_</code>＂.
	 * @param pageBox    [in]    The rectangle expresses the area of the margin box.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * </ul>
	 */
	public void setBox(int type, RectF pageBox )throws PDFException {
		if (mPageHandle == 0) 
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if( !( pageBox != null && 
				type >= BOX_MEDIABOX && type <= BOX_BLEEDBOX ) )
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
	
		int ret = Na_setBox(mPageHandle, type, pageBox);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the specific type of action which is going to be triggered when the page is being played.
	 * 
	 * @param trigger       [in]    The action type, The type of action which is going to be triggered when the page is played PO and PC. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * @param index         [in]    The index, which is used to determine the order of the action to be inserted in the action list.
	 * @param action        [in]    The specific type of action.For supported action types, please refer to the types that defined in specification.
	 * 
	 * @return Returns true if Set action operation success, otherwise false.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	Set operation is out of memory.</li>
	 * </ul>
	 */
	public boolean setAction( int trigger, int index, PDFAction action )throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(!( (trigger == TRIGGER_PAGE_PO || trigger == TRIGGER_PAGE_PC) && 
				action != null && action.getHandle() != 0 ))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// A negative index returns false, but only after trigger and action are checked, so a bad
		// trigger still throws.
		if(index < 0)  return false;
		
		int ret = Na_setAction(mPageHandle, trigger, index, action.getHandle());
		// A -14 result returns false rather than throwing.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Insert the action which will be triggered when the page is being played.
	 * 
	 * @param trigger       [in]    The action type, The type of action which is going to be triggered when the page is played PO and PC. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * @param index         [in]    The index, which is used to determine the order of the action to be inserted in the action list.
	 * @param action        [in]    The specific type of action.For supported action types, please refer to the types that defined in specification.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The action or trigger is not existent.</li>
	 * </ul>
	 */
	public void insertAction( int trigger, int index, PDFAction action )throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(!( (trigger == TRIGGER_PAGE_PO || trigger == TRIGGER_PAGE_PC) && 
				action != null && action.getHandle() != 0 ))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// index is passed unchecked here, while setAction and removeAction return false for a
		// negative index.
		int ret = Na_insertAction(mPageHandle, trigger, index, action.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
	}
	
	/**
	 * Removes the action which will be triggered when the page is being played.
	 * 
	 * @param trigger       [in]    The action type, The type of action which is going to be triggered when the page is played PO and PC. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * @param index         [in]    The index, which is used to determine the order of the action to be removed in the action list.
	 * 
	 * @return Returns true if remove operation success, otherwise false.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The InParams contain the param that is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	Remove operation is out of memory.</li>
	 * </ul>
	 */
	public boolean removeAction( int trigger, int index )throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(!( trigger == TRIGGER_PAGE_PO || trigger == TRIGGER_PAGE_PC ))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// A negative index returns false without a native call, and a -14 result also returns
		// false.
		if(index < 0)  return false;
		
		int ret = Na_removeAction(mPageHandle, trigger, index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return false;
		}
		
		return true;

	}
	
	/**
	 * Remove all the actions in the action list of the page which will be triggered when the page is being played.
	 * 
	 * @param trigger       [in]    The action type, The type of action which is going to be triggered when the page is played PO and PC. See ＂values descriptions in <code>TRIGGER_</code>＂.
	 * 
	 * @return Returns true if remove operation success, otherwise false.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			- 	The trigger is unknown.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	Remove operation is out of memory.</li>
	 * </ul>
	 */
	public boolean removeAllActions(int trigger)throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(!( trigger == TRIGGER_PAGE_PO || trigger == TRIGGER_PAGE_PC ))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_removeAllActions(mPageHandle, trigger);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		// A -14 result returns false instead of throwing.
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return false;
		}
		
		return true;
	}
	
	/** 
	 * Use the PDF action associated with the page to flatten the page, which include converting annots and form-fields to the content of the page and removing them from the page.
	 * 
	 * @param  flattenfLags     [in]	The flag of flatten, which determines the options of flattening, see <code>FLATTENFLAG_</code>
	 * 
	 * @return None
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			-	The trigger is unknown.</li>
	 * <li>{@link Constants.e_ErrFailer}		-	There are problems due to unknown reason during flatten project.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	-	Flatten is out of memory.</li>
	 * </ul>
	 */
	public void flatten(int flags) throws PDFException {
		if(0 == mPageHandle)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// flags may be any combination of FLATTENFLAG_ bits. FLATTENFLAG_DISPLAY is 0, and the
		// other three OR together to at most 0x07. For example FLATTENFLAG_PRINT |
		// FLATTENFLAG_NOANNOT is 0x03 and passes, while 0x08 throws -9.
		if( !(flags >= 0 && flags <= 0x07) ) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_flatten(mPageHandle, flags);
		if(ret != 0) 
			throw new PDFException(ret);
	}
	
	/**
	 * Execute the JavaScript action, which is specified by the trigger of the page.
	 *  
	 * @param trigger       [in] 	The trigger type, which is of the page. See <code>TRIGGER_</code>values descriptions in.
	 * 
	 * @return Returns the execution result. Returns true if execution is successful, otherwise false.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrParam}			-	The trigger is unknown.</li>
	 * <li>{@link Constants.e_ErrToBeParsed}	- 	The annot has not been parsed.</li>
	 * <li>{@link Constants.e_ErrOutOfMemory}	- 	Do the JavaScript action is out of memory.</li>
	 * </ul>
	 */
	public boolean doJavaScriptAction(int trigger) throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(!( trigger == TRIGGER_PAGE_PC || trigger == TRIGGER_PAGE_PO ))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_doJavaScriptAction(mPageHandle, trigger);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		// A -14 result returns false instead of throwing.
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return false;
		}
		
		return true;
	}
	/**
	 * Get the PageObjects from the page.
	 * 
	 * @return The pageObject of the page.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * </ul>
	 */
	public PageObjects getPageObjects()throws PDFException {
		if(mPageHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The cached object is returned until empty() clears it.
		if(null != pageObjects) {
			return pageObjects;
		}
		
		Long objectsHandle = new Long(0);
		int ret = Na_getPageObjects(mPageHandle, objectsHandle);
		
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		try {
			// If reflection fails, the error is printed and null is returned. pageObjects stays
			// null, so the next call repeats the native lookup.
			pageObjects = createPageObjects(this, objectsHandle);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return pageObjects;
	}
	
	/** 
	 * Remove all the visual contents of the page of watermarks.
	 * 
	 * @return None.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	- 	The page is not existent.</li>
	 * <li>{@link Constants.e_ErrInvalidParam}	-	Please check the parameters.</li>
	 * </ul>
	 */
	public void removeWatermarks() throws PDFException {
		
		if( 0 == mPageHandle )
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_removeWatermarks( mPageHandle );
		
		if( ret != 0 ) {
			throw new PDFException(ret);
		}
	}
	/** 
	 * Remove the visual content selected by the specified index of the page of watermark.
	 * 
	 * @param index [in] The specified index of a watermark in the content stream of the page
	 * 
	 * @return Whether the removal is successful.
	 * 
	 * @throws PDFException
	 * <ul>
	 * <li>{@link Constants.e_ErrInvalidParam}	-	The watermark in the specified is not exists. </li>
	 * </ul>
	 */
	public boolean removeWatermark( int index ) throws PDFException {
		if( 0 == mPageHandle )
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		// A negative index returns false without a native call, and a -14 result returns false.
		// Any other nonzero result throws.
		if( index < 0 ) return false;
		int ret = Na_removeWatermark( mPageHandle, index );
		if( PDFException.ERRCODE_NOTFOUND == ret )
			return false;
		if( ret != 0 )
			throw new PDFException(ret);
		return true;
	}
	
	/**
	 * Returns the watermark count the native call writes. It throws 9999 for a zero handle and
	 * throws on any nonzero native status.
	 */
	public int countWatermarks() throws PDFException {
		if( 0 == mPageHandle )
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Integer count = new Integer(0);
		int ret = Na_countWatermarks( mPageHandle, count );
		if( ret != 0 ) {
			throw new PDFException(ret);
		}
		return count;
	}
	
	private void setPageObjects(PageObjects objs) {
		pageObjects = objs;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private PageObjects createPageObjects(PDFPage page, long handle) throws Exception {
		PageObjects pageObjects = null;
		Class clazz = PageObjects.class;
		Class[] args = new Class[2];
		args[0] = PDFPage.class;
		args[1] = long.class;
		Constructor constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] arguments = new Object[2];
		arguments[0] = page;
		arguments[1] = handle;
		pageObjects = (PageObjects)constructor.newInstance(arguments);
		constructor.setAccessible(false);
	
		return pageObjects;

	}
	

	/**
	 * 开始渲染页面签名,并返回渲染进度
	 * @param context
	 * @param renderer
	 * @return
	 * @throws PDFException
	 */
	public Progress startRenderPageSignatures(RenderContext context,
			Renderer renderer) throws PDFException {
		if( 0L == mPageHandle ) {
			throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
		}
		
		if( null == context || 0L == context.getHandle() || 
			null == renderer || 0L == renderer.getHandle()) {
			throw new PDFException( PDFException.ERRCODE_PARAM );
		}
		
		Long handle = new Long( 0L );
		
		int ret = Na_startRenderPageSignatures( mPageHandle, 
				context.getHandle(), 
				renderer.getHandle(),
				handle);
		
		if( 0 != ret ) {
			throw new PDFException( ret );
		}
		
		// A success status with a zero progress handle is still treated as failure and throws -1.
		if( 0L == handle ) {
			throw new PDFException( PDFException.ERRCODE_ERROR );
		}
		
		return new Progress( handle );
	}
	
	/**
	 * 在某个区域添加一个数字签名
	 * @param rect
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Signature addSignature( RectF rect ) throws PDFException {
		if( 0L == mPageHandle ) {
			throw new PDFException( PDFException.ERRCODE_INVALIDHANDLE );
		}
		
		if( null == rect ) {
			throw new PDFException( PDFException.ERRCODE_PARAM );
		}
		
		Long handle = new Long( 0L );
		int ret = Na_addSignature( mPageHandle,
				rect,
				handle);
		
		if( 0 != ret) {
			throw new PDFException( ret );
		}
		
		// As with signature rendering, a zero handle after success throws -1.
		if( 0L == handle ) {
			throw new PDFException( PDFException.ERRCODE_ERROR );
		}
		
		Signature signature = null;
		Class clazz = Signature.class;
		Class[] args = new Class[2];
		args[0] = PDFDocument.class;	
		args[1] = long.class;
		
		Constructor constructor = null;
		
		try {
			// The Signature is built through its declared (PDFDocument, long) constructor, so it
			// is bound to the owning document rather than to this page. Any reflective failure
			// returns null instead of throwing.
			constructor = clazz.getDeclaredConstructor( args );
			if( null == constructor ) return null;
			
			constructor.setAccessible( true );
			Object[] arguments = new Object[2];
			arguments[0] = mDocument;
			// Unboxed here so the argument matches the long parameter.
			arguments[1] = handle.longValue();
			
			try {
				signature = (Signature)constructor.newInstance( arguments );
			} catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}
			constructor.setAccessible( false );
		} catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
		
		return signature;
	}
	
	// The following functions are declared as native.
	protected native int Na_setAction( long pHandle, int trigger, int index, long action );
	/**
	 * Each of these returns a status, and the Java callers treat 0 as success. Results come back
	 * by filling the object arguments, except in Na_getAllAnnotsByTabOrder, which returns the
	 * handle array and reports its status through the Integer.
	 */
	protected native int Na_insertAction( long pHandle, int trigger, int index, long action );
	protected native int Na_removeAction( long pHandle, int trigger, int index );
	protected native int Na_removeAllActions(long pHandle, int trigger);
	protected native int Na_flatten( long pHandle, int flags );
	protected native int Na_countActions( long pHandle, int trigger, Integer count );
	protected native int Na_getAction( long pHandle, int trigger, int index, Long action );
	protected native int Na_setIndex( long pHandle, int index );
	protected native int Na_setSize( long pHandle, float width, float height );
	protected native int Na_setRotation( long pHandle, int rotate );
	protected native int Na_setBox( long pHandle, int type, RectF pageBox );
	protected native int Na_startRenderFormControls(long pageHandle, long dIBHandle,
			long[] pdfFormControl ,Long progressHandle, Long renderProgressId);
	protected native int Na_startRenderPageFormControls(long pHandle, long dIBHandle, long progressId, Long renderProgressId);
	protected native int Na_isParsed( long pHandle, Boolean isParsed );
	protected native int Na_startParse( long pHandle, int flags, Long progressHandle );
	protected native int Na_continueParse( long pHandle, int progressHandle );
	protected native int Na_closeParseProgess( long pHandle,long progressHandle );
	protected native int Na_getSize( long pHandle, SizeF pageSize );
	protected native int Na_getDisplayMatrix( long pageHandle, int left, int top, int width, int height, int rotate, Matrix matrix);
	protected native int Na_render( long pHandle, Rect clipRect, Matrix matrix, Bitmap bitmap,int dwFlags );
	protected native int Na_transformPageToDevice( RectF pageBox, Rect deviceBox, int rotate, Matrix matrix );
	protected native int Na_transformDeviceToPage( Rect deviceBox, RectF pageBox, int rotate, Matrix matrix );
	protected native int Na_calcContentBBox( long pHandle, int flags, RectF BBox );
	protected native int Na_getBox( long pHandle, int type, RectF pageBox );
	protected native int Na_getRotation( long pHandle, Integer rotation );
	protected native int Na_Render_StartPage( long pageHandle, long renderContextHandle,long rendererHandle, int flags, Long progessHandle);
	
	// Page annot related
	protected native int Na_loadAnnots( long pHandle );
	protected native int Na_unloadAnnots( long pHandle );
	protected native long[] Na_getAllAnnotsByTabOrder( long pHandle, String reserved, Integer ret );
	protected native int Na_countAnnots( long pHandle, String reserved, Integer count );
	protected native int Na_getAnnot( long pHandle, String reserved, int index, Long ret );
	protected native int Na_getAnnotAtPos( long pHandle, String reserved, float x, float y, float tolerance, Long ret );
	protected native int Na_getAnnotAtDevicePos( long pHandle, String reserved, Matrix matrix, int x, int y, float tolerance, Long ret );
	protected native int Na_addAnnot( long pHandle,	RectF annotRect, String annotType, String reserved, int index, Long ret );
	protected native int Na_removeAnnot( long pHandle, long hAnnot );
	protected native int Na_startRenderAnnots( long pHandle, long renderContextHandle, long rendererHandle, Annot[] annots, int size, Long progressId, Long renderProgressId);
	protected native int Na_startRenderPageAnnots( long pHandle, long renderContextHandle, long rendererHandle, Long progressId);
	protected native int Na_deserializeAnnot( long pHandle,	long archiveHandle, Long hAnnot );
	protected native int Na_serializeAnnot( long pHandle, long archiveHandle, long hAnnot );
	
	// action 
	protected native int Na_doJavaScriptAction( long pageHandle, int trigger);
	// PageObjects
	protected native int Na_getPageObjects( long pHandle, Long h);
	
	protected native int Na_removeWatermarks( long pageHandle );
	protected native int Na_removeWatermark( long pageHandle, int index);
	protected native int Na_countWatermarks( long pageHandle, Integer count );
	
	// Signature
	protected native int Na_startRenderPageSignatures( long pageHandle,
			long renderContextHandle,
			long rendererHandle, 
			Long handle);
	protected native int Na_addSignature( long pageHandle,
			RectF rect, 
			Long handle );
}
