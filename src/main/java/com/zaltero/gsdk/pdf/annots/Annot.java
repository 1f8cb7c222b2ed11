package com.zaltero.gsdk.pdf.annots;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * Annot Class.
 * It is base Class for all annot.
 * Every kind of annot class is a subclass derived form this class.
 * <p>Please note that annotation object is valid only in the life time of associated PDF page object. 
 */
public class Annot {
	/**
	 * Subtype names are compared case-sensitively in create and isMarkup. A name not listed here
	 * makes create return null.
	 */
	public static final String TYPE_TEXT = "Text";		/**< Text Annot. */
	public static final String TYPE_LINK = "Link";		/**< Link Annot. */
	public static final String TYPE_FREETEXT = "FreeText";		/**< FreeText Annot. */
	public static final String TYPE_LINE = "Line";		/**< Line Annot. */
	public static final String TYPE_SQUARE = "Square";		/**< Square Annot. */
	public static final String TYPE_CIRCLE = "Circle";		/**< Circle Annot. */
	public static final String TYPE_POLYGON = "Polygon";		/**< Polygon Annot. */
	public static final String TYPE_POLYLINE = "PolyLine";		/**< PolyLine Annot. */
	public static final String TYPE_HIGHLIGHT = "Highlight";		/**< Highlight Annot. */
	public static final String TYPE_UNDERLINE = "Underline";		/**< UnderLine Annot. */
	public static final String TYPE_SQUIGGLY = "Squiggly";		/**< Squiggly Annot. */
	public static final String TYPE_STRIKEOUT = "StrikeOut";		/**< StrikeOut Annot. */
	public static final String TYPE_STAMP = "Stamp";		/**< Stamp Annot. */
	public static final String TYPE_CARET = "Caret";		/**< Caret Annot. */
	public static final String TYPE_INK = "Ink";		/**< Ink Annot. */
	public static final String TYPE_POPUP = "Popup";		/**< Popup Annot. */
	public static final String TYPE_FILEATTACHMENT = "FileAttachment";		/**< FileAttachment Annot. */
	public static final String TYPE_SOUND = "Sound";		/**< Sound Annot. */
	public static final String TYPE_MOVIE = "Movie";		/**< Movie Annot. */
	public static final String TYPE_WIDGET = "Widget";		/**< Widget Annot. */
	public static final String TYPE_SCREEN = "Screen";		/**< Screen Annot. */
	public static final String TYPE_PRINTERMARK = "PrinterMark";		/**< PrinterMark Annot. */
	public static final String TYPE_TRAPNET = "TrapNet";		/**< TrapNet Annot. */
	public static final String TYPE_WATERMARK = "Watermark";		/**< Watermark Annot. */
	public static final String TYPE_PSI = "PSInk";		/**< PSInk Annot. */
	public static final String TYPE_3D = "3D";		/**< 3D Annot. */
	
	//flags.
	public static final int FLAG_INVISIBLE = 0x01;			/**< If set, do not display the annotation if it does not belong to one of the standard annotation types and no annotation handler is available. */					
	public static final int FLAG_HIDDEN = 0x02;				/**< If set, do not display or print the annotation or allow it to interact with the user, even if it belongs to one of the standard annotation types and an appropriate annotation handler is available. */
	public static final int FLAG_PRINT = 0x04;				/**< If set, print the annotation when the page is printed. If clear, never print the annotation. */
	public static final int FLAG_NOZOOM = 0x08;				/**< If set, do not scale the annotation's appearance to match the magnification of the page.*/
	public static final int FLAG_NOROTATE = 0x10;			/**< If set, do not rotate the annotation's appearance to match the rotation of the page. */
	public static final int FLAG_NOVIEW = 0x20;				/**< If set, do not display the annotation on the screen or allow it to respond to user input. However, the annotation should be printed if the Print flag is set. */
	public static final int FLAG_READONLY = 0x40;			/**< If set, the annotation should not interact with the user. So mouse and keyboard events will pass through the current annotation.*/
	public static final int FLAG_LOCKED = 0x80;				/**< If set, the annotation should not intereact with the user and it can not be moved or deleted by user. */
	public static final int FLAG_TOGGLENOVIEW = 0x100;		/**< If set and the Hidden flag is not set, invert the interpretation of the NoView flag for any interactive form field widget annotation that has a Hidden flag. */
	public static final int FLAG_LOCKEDCONTENTS = 0x200;	/**< If set, the annotation content can not be modified by user. */
	
	//Border style
	public static final int BORDERSTYLE_SOLID = 0;			/**< Solid border. */
	public static final int BORDERSTYLE_DASHED = 1;			/**< Dashed border. */
	public static final int BORDERSTYLE_UNDERLINE = 2;		/**< Underline, only bottom edge is avaliable when drawing border rectangle. */
	public static final int BORDERSTYLE_BEVELED = 3;		/**< raised/beveled border. */
	public static final int BORDERSTYLE_INSET = 4;			/**< Recessed/inset border. */
	public static final int BORDERSTYLE_CLOUDY = 5;			/**< The border should appear as a cloudy */
	
	//Highlighting mode definition for Link annotation.
	public static final int HIGHLIGHTINGMODE_NONE = 0;
	public static final int HIGHLIGHTINGMODE_INVERT = 1;
	public static final int HIGHLIGHTINGMODE_OUTLINE = 2;
	public static final int HIGHLIGHTINGMODE_PUSH = 3;
	public static final int HIGHLIGHTINGMODE_TOGGLE = 4;
	
	//Constants for appearance characteristics of an annotation (as those can be referred to in the /MK entry of an annotation dictionary).
	public static final int MKENTRY_ROTATION = 0;
	public static final int MKENTRY_BORDERCOLOR = 1;
	public static final int MKENTRY_BACKGROUNDCOLOR = 2;
	public static final int MKENTRY_NORMALCAPTION = 3;
	public static final int MKENTRY_ROLLOVERCAPTION = 4;
	public static final int MKENTRY_DOWNCAPTION = 5;
	public static final int MKENTRY_NORMALICON = 6;
	public static final int MKENTRY_ROLLOVERICON = 7;
	public static final int MKENTRY_DOWNICON = 8;
	public static final int MKENTRY_ICONFIT = 9;
	public static final int MKENTRY_TEXTPOSITION = 10;
	
	/**
	* Defination of annotation trigger. */
	public static final int TRIGGER_ANNOT_CE = 0; /**< a pointer enters the annotation's active area; */
	public static final int TRIGGER_ANNOT_CX = 1; /**< a pointer exits the annotation's active area; */
	public static final int TRIGGER_ANNOT_MD = 2; /**< the mouse button is pressed inside the annotation's active area; */
	public static final int TRIGGER_ANNOT_MU = 3; /**< the mouse button is released inside the annotation's active area; */
	public static final int TRIGGER_ANNOT_FO = 4; /**< the annotation receives the input focus; */
	public static final int TRIGGER_ANNOT_FL = 5; /**< the annotation loses the input focus; */
	public static final int TRIGGER_ANNOT_PO = 6; /**< the page containing the annotation is opened; */
	public static final int TRIGGER_ANNOT_PC = 7; /**< the page containing the annotation is closed; */
	public static final int TRIGGER_ANNOT_PV = 8; /**< the page containing the annotation becomes visible; */
	public static final int TRIGGER_ANNOT_PI = 9; /**< the page containing the annotation is no longer visible; */
	
	/**
	 * Native handle of the annotation.
	 */
	protected long mAnnotHandle = 0;
	/**
	 * The handle is stored without checking. A 0 handle is caught later by each method, which
	 * throws 9999.
	 */
	protected Annot(long handle) {
		mAnnotHandle = handle;
	}
	
	/**
	 * Getting the native handle of annotation.
	 * @return	Returns the native handle of the annotation.
	 */
	public long getHandle() {
		return mAnnotHandle;
	}
	
	/**
	 * Crate an annotation from the given annotation handle.
	 * It may create annotations of non-base annotation class types (e.g. a Widget).
	 * 
	 * @param annotHandle		[in] Annotation handle, can be retrieved by other methods.
	 * 
	 * @return Return a new object of annotation, or null if the type is unknown.
	 * 
	 * @throws PDFException If the argument \a annotHandle is 0.
	 */
	private static Annot create(long annotHandle) throws PDFException {
		// Status starts at -1, so a native call that does not overwrite it still leads to an
		// exception.
		Integer ret = new Integer(-1);
		// Checked before any native call so a 0 handle never reaches Na_getType.
		if(annotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}		

		// Static native call, because no Annot instance exists yet. The returned name selects the
		// subclass below.
		String type = Na_getType(annotHandle, ret);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		if(type.contentEquals(TYPE_TEXT)){
			return new Text(annotHandle);
		} else if(type.contentEquals(TYPE_LINK)) {
			return new Link(annotHandle);
		} else if(type.contentEquals(TYPE_FREETEXT)) {
			return new FreeText(annotHandle);
		} else if(type.contentEquals(TYPE_LINE)) {
			return new Line(annotHandle);
		} else if(type.contentEquals(TYPE_SQUARE)) {
			return new Square(annotHandle);
		} else if(type.contentEquals(TYPE_CIRCLE)) {
			return new Circle(annotHandle);
		} else if(type.contentEquals(TYPE_POLYGON)) {
			return new Polygon(annotHandle);
		} else if(type.contentEquals(TYPE_POLYLINE)) {
			return new Polyline(annotHandle);
		} else if(type.contentEquals(TYPE_HIGHLIGHT)) {
			return new Highlight(annotHandle);
		} else if(type.contentEquals(TYPE_UNDERLINE)) {
			return new UnderLine(annotHandle);
		} else if(type.contentEquals(TYPE_SQUIGGLY)) {
			return new Squiggly(annotHandle);
		} else if(type.contentEquals(TYPE_STRIKEOUT)) {
			return new StrikeOut(annotHandle);
		} else if(type.contentEquals(TYPE_STAMP)) {
			// The Stamp subtype maps to RubberStamp, and 3D maps to Annot3D.
			return new RubberStamp(annotHandle);
		} else if(type.contentEquals(TYPE_CARET)) {
			return new Caret(annotHandle);
		} else if(type.contentEquals(TYPE_INK)) {
			return new Ink(annotHandle);
		} else if(type.contentEquals(TYPE_POPUP)) {
			return new Popup(annotHandle);
		} else if(type.contentEquals(TYPE_FILEATTACHMENT)) {
			return new FileAttachment(annotHandle);
		} else if(type.contentEquals(TYPE_SOUND)) {
			return new Sound(annotHandle);
		} else if(type.contentEquals(TYPE_MOVIE)) {
			return new Movie(annotHandle);
		} else if(type.contentEquals(TYPE_WIDGET)) {
			return new Widget(annotHandle);
		} else if(type.contentEquals(TYPE_SCREEN)) {
			return new Screen(annotHandle);
		} else if(type.contentEquals(TYPE_PRINTERMARK)) {
			return new PrinterMark(annotHandle);
		} else if(type.contentEquals(TYPE_TRAPNET)) {
			return new TrapNet(annotHandle);
		} else if(type.contentEquals(TYPE_WATERMARK)) {
			return new Watermark(annotHandle);
		} else if(type.contentEquals(TYPE_PSI)) {
			return new PSInk(annotHandle);
		} else if(type.contentEquals(TYPE_3D)) {
			return new Annot3D(annotHandle);
		}
		// Unknown subtype names give null rather than a base Annot.
		return null;
	}
	
	/**
	 * Check whether it is a markup annotation or not.
	 * 
	 * @return Return true if it is markup annotation; otherwise return false. 
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public boolean isMarkup() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
				
		boolean isMarkup = false;
		Integer ret = new Integer(-1);
		String type = Na_getType(mAnnotHandle, ret);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		// Markup is decided by exclusion. These ten types are non-markup, and every other name
		// counts as markup, including one not in TYPE_XXX. For example Text gives true and Link
		// gives false.
		isMarkup = !(type.contentEquals(Annot.TYPE_LINK)
				|| type.contentEquals(Annot.TYPE_POPUP) || type.contentEquals(Annot.TYPE_MOVIE)
				|| type.contentEquals(Annot.TYPE_WIDGET) || type.contentEquals(Annot.TYPE_SCREEN)
				|| type.contentEquals(Annot.TYPE_PRINTERMARK)
				|| type.contentEquals(Annot.TYPE_TRAPNET)
				|| type.contentEquals(Annot.TYPE_WATERMARK) || type.contentEquals(Annot.TYPE_3D) || type
				.contentEquals(Annot.TYPE_PSI));
		return isMarkup;
	}
	
	/**
	 * Get index of annotation in the set of same annotations in the page according to the filter type.
	 * 
	 * @param filter 			[in] The annotation sub type to be filtered, one of the Annot.TYPE_XXX values.
	 * @return Return -1 if the annotation is not found in the sub type annotation set, otherwise, return the positive index of the annotation.
	 *  
	 * @throws PDFException If \a mAnnotHandle is 0 or the native call fails.
	 * @see com.zaltero.gsdk.pdf.annots.Annot
	 */
	public int getIndex(String filter) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer index = new Integer(-1);
		int ret = Na_getIndex(mAnnotHandle, filter, index);
		// Status -14 is not an error here. The index is then whatever the native call left, -1 if
		// untouched.
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return index.intValue();
	}
	
	/**
	 * Get the string type name of this annotation.
	 * 
	 * @return 	Returns the string type name of this annotation, one of the TYPE_XXX values.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public String getType() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		String type = Na_getType(mAnnotHandle, ret);
		// Unlike most getters here, any nonzero status throws, -14 included.
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return type;
	}
		
	/**
	 * Get annotation rect in PDF page coordinate system (unit: PDF coordinate).
	 * 
	 * @return Returns the annotation's rect.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public RectF getRect() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		RectF rect = new RectF(0, 0, 0, 0);
		int ret = Na_getRect(mAnnotHandle, rect);
		// Under status -14 no exception is thrown. The rect holds whatever the native call wrote,
		// all zeros if nothing.
		if(ret != 0 &&
				ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return rect;
	}
	
	/**
	 * Get annotation rect on device with specific matrix (unit: pixel).
	 * 
	 * @param bTransformIcon		[in]	Whether use the icon which transformed by some annot property, such as /rotation property in /MK;
	 * 										Set it to false to get original definition.
	 * @param matrix				[in]	Transform matrix.
	 * @return Returns the annotation's rect.
	 * 
	 * @throws PDFException If \a matrix is null or \a mAnnotHandle is 0.
	 */
	public Rect getDeviceRect(boolean bTransformIcon, Matrix matrix) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Checked after the handle, so a 0 handle reports 9999 even when matrix is also null. The
		// other methods keep the same order.
		if(matrix==null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		Rect rect = new Rect(0, 0, 0, 0);
		int ret = Na_getDeviceRect(mAnnotHandle, bTransformIcon, matrix, rect);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return rect;
	}
	
	/**
	 * Get annotation flags.
	 * 
	 * @return 	Returns annotation flgas, such as FLAG_INVISIBLE, FLAG_HIDDEN, and so on.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public int getFlags() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer flag = new Integer(0);
		int ret = Na_getFlags(mAnnotHandle, flag);
		// Under status -14 the default 0 is returned if untouched, which reads as no flags set.
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return flag;
	}
	
	/**
	 * Get the name of this annotation.
	 * 
	 * @return 	Returns the name of this annotation.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public String getName() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		String name = Na_getName(mAnnotHandle, ret);
		// Status -14 is tolerated. Unlike getURL, a null result is returned as is.
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
				
		return name;
	}
	
	/**
	 * Get annot text contents.
	 * 
	 * @return 	Returns annot text contents. In PDF specification, it is the Contents entry in annotation dictionary.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public String getContents() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		String contents = Na_getContents(mAnnotHandle,ret);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return contents;
	}
	
	/**
	 * Get border information.
	 * 
	 * @return 	Returns the border info. If the returned value is null, it means there is no border info in PDF dictionary.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public Border getBorder() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// Fresh Border filled by the native call. Status -14 gives null instead, so a non-null
		// result always came with status 0.
		Border border = new Border();
		int ret = Na_getBorder(mAnnotHandle, border);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		
		return border;
	}
	
	/**
	 * Get border color.
	 * 
	 * @return 	Returns the border color.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public long getBorderColor() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Long color = new Long(0);
		// Passes false for isIcon. setBorderColor passes the same value, so both address the same
		// color.
		int ret = Na_getColor(mAnnotHandle, false, color);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		return color;
	}
	
	/**
	 * Get modified date time information.
	 * 
	 * @return 	Returns the modified date time information of the annotation,
	 * 		or null if the Date entry in the annotation dictionary is not found.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public DateTime getModifiedDateTime() throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// As in getBorder, status -14 gives null rather than a partly filled DateTime.
		DateTime date = new DateTime();
		int ret = Na_getModifiedDateTime(mAnnotHandle, date);
		if(ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
			throw new PDFException(ret);
		}
		
		if(ret == PDFException.ERRCODE_NOTFOUND) {
			return null;
		}
		
		return date;
	}
	
	/**
	 * Set annotation flags.
	 * 
	 * @param flags			[in] 	Combine flags defined above by FLAG_XXXX.
	 * 
	 * @throws PDFException If \a flags is less than 0 or \a mAnnotHandle is 0.
	 */
	public void setFlags(int flags) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Negative values are rejected, so bit 0x80000000 can never be set. For example FLAG_PRINT
		// | FLAG_LOCKED gives 0x84.
		if(flags < 0) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setFlags(mAnnotHandle, flags);
		// Setters treat every nonzero status as an error, -14 included.
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Move annotation's rect.
	 * 
	 * @param newRect			[in] 					New rect info.
	 * 
	 * @throws PDFException If the argument \a newRect is null, or the width or height of \a newRect is not greater than 0.00001, or \a mAnnotHandle is 0.
	 */
	public void move(RectF newRect) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Width is right - left and height is top - bottom, so top must lie above bottom. Both
		// must exceed 1e-5. For example left 10 and right 10.000005 give width 5e-6 and are
		// rejected. The negated comparisons also reject NaN coordinates.
		if(newRect == null || !((newRect.right - newRect.left) > Math.pow(10, -5)) ||
				!((newRect.top - newRect.bottom) > Math.pow(10, -5))) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_move(mAnnotHandle, newRect);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the name of this annotation.
	 * 
	 * @param name			[in] 					The name to be set to annotation.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public void setName(String name) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The name is passed as given. Null is not checked here.
		int ret = Na_setName(mAnnotHandle, name);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set contents to be displayed. (If it's widget annotation, this option is for setting alternate field name.)
	 * 
	 * @param contents			[in] 					Annot contents.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public void setContents(String contents) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setContents(mAnnotHandle, contents);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set annotation border style, width, dash pattern, and so on.
	 * 
	 * @param border			[in] 					The border info.
	 * 
	 * @throws PDFException If the argument \a border is null, or data field "style" of the argument \a border is less than zero or larger than 0x05, or border style is
	 *            BORDERSTYLE_DASHED, and data field "dashPatern" of the argument \a border is not set, or \a mAnnotHandle is 0.
	 */
	public void setBorder(Border border) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Valid styles are 0 to 5, BORDERSTYLE_SOLID through BORDERSTYLE_CLOUDY.
		if(border == null ||
			border.borderStyle < BORDERSTYLE_SOLID || border.borderStyle > BORDERSTYLE_CLOUDY) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// A dashed border needs a pattern. If setDashPattern was never given a non-empty array,
		// the pattern is still null and this check fails.
		if(border.borderStyle == Annot.BORDERSTYLE_DASHED && border.dashPattern==null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setBorder(mAnnotHandle, border);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set border color.
	 * 
	 * @param color				[in] 					Border color.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0.
	 */
	public void setBorderColor(long color) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_setColor(mAnnotHandle, false, color);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set modified date time of annotation.
	 * 
	 * @param dateTime			[in] 					Date time information.
	 * 
	 * @throws PDFException If the argument \a dateTime is null or \a mAnnotHandle is 0.
	 */
	public void setModifiedDateTime(DateTime dateTime) throws PDFException {
		if(mAnnotHandle == 0){
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if(dateTime ==null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setModifiedDateTime(mAnnotHandle, dateTime);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the app's AnnotIconProvider.
	 * 
	 * @param iconProvider		[in]	The icon provider to be used.
	 * 
	 * @throws PDFException If \a iconProvider is null.
	 * @see com.zaltero.gsdk.pdf.annots.AnnotIconProvider
	 */
	public static void setIconProvider(AnnotIconProvider iconProvider) throws PDFException {
		// Static and handle-free: no annotation handle is checked or passed.
		if(iconProvider == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_setIconProvider(iconProvider);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Rebuild the annotation's appearance from its properties.
	 * 
	 * @throws PDFException If \a mAnnotHandle is 0, or the appearance cannot be built.
	 */
	public void resetAppearance() throws PDFException {
		if(mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_resetAppearance(mAnnotHandle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_move(long handle, RectF newrect);
	protected native int Na_setFlags(long handle, int flags);
	protected native int Na_setName(long handle, String name);
	protected native int Na_setContents(long handle, String contents);
	protected native int Na_setBorder(long handle, Border border);
	protected native int Na_setColor(long handle, boolean isIcon, long color);
	protected native int Na_getIndex(long handle, String filter, Integer index);
	protected static native String Na_getType(long handle, Integer ret);
	protected native int Na_getRect(long handle, RectF rect);
	protected native int Na_getDeviceRect(long handle, boolean bTransformIcon, Matrix matrix, Rect rect);
	protected native int Na_getFlags(long handle, Integer flag);
	protected native String Na_getName(long handle, Integer ret);
	protected native String Na_getContents(long handle,Integer ret);
	protected native int Na_getBorder(long handle, Border border);
	protected native int Na_getColor(long handle, boolean isIcon, Long color);
	protected native int Na_getModifiedDateTime(long handle, DateTime datetime);
	protected native int Na_setModifiedDateTime(long handle, DateTime datetime);
	protected native int Na_getOpenStatus(long handle, Boolean isOpen);
	protected native int Na_setOpenStatus(long handle, boolean isOpen);
	protected native int Na_getHighLightingMode(long handle, Integer mode);
	protected native int Na_setHighLightingMode(long handle, int mode);
	protected native int Na_hasMKEntry(long handle, int entry, Boolean has);
	protected native int Na_removeMKEntry(long handle, int entry);
	protected native int Na_getMKRotation(long handle, Integer rotation);
	protected native int Na_setMKRotation(long handle, int rotation);
	protected native int Na_getMKColor(long handle, int entry, Long color);
	protected native int Na_setMKColor(long handle, int entry, long color);
	protected native int Na_countActions(long handle, int trigger, Integer count);
	protected native int Na_getAction(long handle, int trigger, int index, Long action);
	protected native int Na_setAction(long handle, int trigger, int index, long action);
	protected native int Na_insertAction(long handle, int trigger, int index, long action);
	protected native int Na_removeAction(long handle, int trigger, int index);
	protected native int Na_removeAllActions(long handle, int trigger);
	protected native int Na_resetAppearance(long handle);
	protected native QuadpointsF[] Na_getQuadPoints(long handle, Integer ret);
	protected native int Na_setQuadPoints(long handle, QuadpointsF[] Quadpoints);
	protected static native int Na_setIconProvider(AnnotIconProvider icon);
	
	/** 
	 * The class which is set to the annotation to modify the annotation border in PDF. 
	 * @see com.zaltero.gsdk.pdf.annots.Annot#getBorder
	 * @see com.zaltero.gsdk.pdf.annots.Annot#setBorder
	 */
	public static class Border {
		/**
		 * Defaults for a Border built by hand are width 0, solid style, cloud intensity -1 and no
		 * dash pattern.
		 */
		float borderWidth = 0;
		int borderStyle = BORDERSTYLE_SOLID;
		float cloudIntensity = -1;
		float dashPhase = 0;
		float[] dashPattern = null;
		
		public float getCloudIntensity(){
			return this.cloudIntensity;
		}
		
		public void setCloudIntensity(float cloudIntensity) {
			this.cloudIntensity = cloudIntensity;
		}
		
		public float[] getDashPattern(){
			return this.dashPattern;
		}
		
		public int getStyle() {
			return this.borderStyle;
		}
		
		public float getWidth() {
			return this.borderWidth;
		}
		
		public float getDashPhase() {
			return this.dashPhase;
		}
		
		public void setDashPattern(float[] dashPattern) {
			// Null or empty input leaves the current pattern unchanged. Otherwise the array is
			// copied and cut to at most 16 entries. For example 20 entries keep the first 16.
			// Later changes to the caller's array do not affect the copy.
			if(dashPattern != null && dashPattern.length > 0){
				int count = 0;
				if(dashPattern.length > 16){
					count = 16;
				} else {
					count = dashPattern.length;
				}
				this.dashPattern = new float[count];
				System.arraycopy(dashPattern, 0, this.dashPattern, 0, count);
			}
		}
		
		public void setStyle(int style) {
			this.borderStyle = style;
		}
		
		public void setWidth(float width) {
			this.borderWidth = width;
		}
		
		public void setDashPhase(float phase) {
			this.dashPhase = phase;
		}
	}
	
	/**
	 * Four points, x1,y1 to x4,y4, stored as public floats that all start at 0. Arrays of these go
	 * to and from the quad-point native calls.
	 */
	public static class QuadpointsF {
		public float x1 = 0;
		public float y1 = 0;
		
		public float x2 = 0;
		public float y2 = 0;
		
		public float x3 = 0;
		public float y3 = 0;
		
		public float x4 = 0;
		public float y4 = 0;
	}
}
