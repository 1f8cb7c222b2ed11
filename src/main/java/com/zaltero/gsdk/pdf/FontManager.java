package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents the font manager which provides font management methods:
 * <ul>
 * <li> Create standard <code>Font</code> object according to the specified standard font ID.
 * <li> Create other <code>Font</code> object according to the specified face name, style, weight and charset of the font, or from a font file.
 * </ul>
 *
 * @see #create(String, int, int, int)
 * @see #createStandard(int)
 * @see #createFromFile(FileHandler, int, int)
 * @see #enumFaces(FileHandler)
 * @see #release(Font)
 */
public class FontManager
{
    /**
     * Font style: Fixed pitch. Bit 1.
     */
    public static final int FONTSTYLE_FIXEDPITCH   = 1;
    /**
     * Font style: Serif. Bit 2.
     */
    public static final int FONTSTYLE_SERIF        = 2;
    /**
     * Font style: Symbolic. Bit 3.
     */
    public static final int FONTSTYLE_SYMBOLIC     = 4;
    /**
     * Font style: Script. Bit 4.
     */
    public static final int FONTSTYLE_SCRIPT       = 8;
    /**
     * Font style: NonSymbolic. Bit 6.
     */
    public static final int FONTSTYLE_NONSYMBOLIC  = 32;
    /**
     * Font style: Italic. Bit 7.
     */
    public static final int FONTSTYLE_ITALIC       = 64;
    /**
     * Font style: AllCap. Bit 17.
     */
    public static final int FONTSTYLE_ALLCAP       = 0x10000;
    /**
     * Font style: SmallCap. Bit 18.
     */
    public static final int FONTSTYLE_SMALLCAP     = 0x20000;
    /**
     * Font style: Bold. Bit 19.
     */
    public static final int FONTSTYLE_BOLD         = 0x40000;

    /**
     * CHARSET: ANSI charset
     */
    public static final int CHARSET_ANSI           = 0;
    /**
     * CHARSET: Default charset
     */
    public static final int CHARSET_DEFAULT        = 1;
    /**
     * CHARSET: Indicate it is a Symbol font.
     */
    public static final int CHARSET_SYMBOL         = 2;
    /**
     * CHARSET: Shift-JIS charset
     */
    public static final int CHARSET_SHIFTJIS       = 128;
    
    /**
     * CHARSET: HANGEUL charset
     */
    public static final int CHARSET_HANGEUL        = 129;
    /**
     * CHARSET: GB2312 charset
     */
    public static final int CHARSET_GB2312   	   = 134;
    /**
     * CHARSET: Chinese BIG5 charset
     */
    public static final int CHARSET_CHINESEBIG5    = 136;
    /**
     * CHARSET: THAI charset
     */
    public static final int CHARSET_THAI   		   = 222;
    /**
     * CHARSET: EastEurope charset
     */
    public static final int CHARSET_EASTEUROPE     = 238;
    /**
     * CHARSET: RUSSIAN charset
     */
    public static final int CHARSET_RUSSIAN        = 204;
    /**
     * CHARSET: GREEK charset
     */
    public static final int CHARSET_GREEK   	   = 161;
    /**
     * CHARSET: Turkish charset
     */
    public static final int CHARSET_TURKISH        = 162;
    /**
     * CHARSET: Hebrew charset
     */
    public static final int CHARSET_HEBREW   	   = 177;
    
    /**
     * CHARSET: Arabic charset
     */
    public static final int CHARSET_ARABIC 		   = 178;
    
    /**
     * CHARSET: Baltic charset
     */
    public static final int CHARSET_BALTIC   	   = 186;


    /**
     * Standard font ID: Courier
     */
    public static final int STDFONT_COURIER        = 0;
    /**
     * Standard font ID: Courier_B
     */
    public static final int STDFONT_COURIER_B      = 1;
    /**
     * Standard font ID: Courier_BI
     */
    public static final int STDFONT_COURIER_BI     = 2;
    /**
     * Standard font ID: Courier_I
     */
    public static final int STDFONT_COURIER_I      = 3;
    /**
     * Standard font ID: Helvetica
     */
    public static final int STDFONT_HELVETICA      = 4;
    /**
     * Standard font ID: Helvetica_B
     */
    public static final int STDFONT_HELVETICA_B    = 5;
    /**
     * Standard font ID: Helvetica_BI
     */
    public static final int STDFONT_HELVETICA_BI   = 6;
    /**
     * Standard font ID: Helvetica_I
     */
    public static final int STDFONT_HELVETICA_I    = 7;
    /**
     * Standard font ID: Times
     */
    public static final int STDFONT_TIMES          = 8;
    /**
     * Standard font ID: Times_B
     */
    public static final int STDFONT_TIMES_B        = 9;
    /**
     * Standard font ID: Times_BI
     */
    public static final int STDFONT_TIMES_BI       = 10;
    /**
     * Standard font ID: Times_I
     */
    public static final int STDFONT_TIMES_I        = 11;
    /**
     * Standard font ID: Symbol
     */
    public static final int STDFONT_SYMBOL         = 12;
    /**
     * Standard font ID: ZapfDingbats
     */
    public static final int STDFONT_ZAPFDINGBATS   = 13;

	/**
     * Create a Font according to face name, styles, weight and charset.
     * <br>
     * 
     * @param fontName A non-empty font face name.
     * @param fontStyles The font style. Refer to <code>FONTSTYLE_XXX</code>. 
     * @param weight The weight.
     * @param charset Charset value, refer to <code>CHARSET_XXX</code>.
     * 
     * @return A valid <code>Font</code> object.
     * @throws PDFException if parameter(s) is invalid, or any error occurs when creating the font.
     * 
     * @see #release(Font)
     */
    public static Font create(String fontName, int fontStyles, int weight, int charset) throws PDFException
    {
    	// A null, empty or whitespace-only name such as "  " is rejected with -9 before any native
    	// call.
    	if (null == fontName || fontName.trim().length() == 0) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
    	}
    	// Holds the new native handle, unboxed into a Font only on a zero result. Style flags
    	// combine by OR: the doc's bit n has the value 2 to the power n-1, so FONTSTYLE_SERIF |
    	// FONTSTYLE_BOLD is 2 | 0x40000 = 0x40002.
    	Long fontHandle = new Long(0);
    	int ret = Na_create(fontName, fontStyles, weight, charset, fontHandle);
    	if (ret != 0) {
    		throw new PDFException(ret);
    	}
    	Font font = new Font(fontHandle);
    	return font;
    }

    /**
     * Create a standard Font (according to the standard font ID).
     * <br>
     * 
     * @param fontID The standard font ID. Can be one of the following: 
     * <ul>
     * 		<li> {@link #STDFONT_COURIER}    
     * 		<li> {@link #STDFONT_COURIER_B}   
     * 		<li> {@link #STDFONT_COURIER_BI}  
     * 		<li> {@link #STDFONT_COURIER_I}   
     * 		<li> {@link #STDFONT_HELVETICA}   
     * 		<li> {@link #STDFONT_HELVETICA_B} 
     * 		<li> {@link #STDFONT_HELVETICA_BI} 
     * 		<li> {@link #STDFONT_HELVETICA_I}  
     * 		<li> {@link #STDFONT_TIMES}       
     * 		<li> {@link #STDFONT_TIMES_B}     
     * 		<li> {@link #STDFONT_TIMES_BI} 
     * 		<li> {@link #STDFONT_TIMES_I}  
     * 		<li> {@link #STDFONT_SYMBOL}   
     * 		<li> {@link #STDFONT_ZAPFDINGBATS} 
     * </ul>
     * 
     * @return A valid <code>Font</code> object, or null if the font is not found.
     * 
     * @see #release(Font)
     * 
     * @throws PDFException if the font ID is invalid or any error occurs when creating the font.
     */
    public static Font createStandard(int fontID) throws PDFException
    {
    	// Relies on STDFONT_COURIER (0) and STDFONT_ZAPFDINGBATS (13) being the lowest and highest
    	// IDs. Any new ID outside 0..13 needs this range widened.
    	if (fontID < STDFONT_COURIER || fontID > STDFONT_ZAPFDINGBATS) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
    	}
    	Long fontHandle = new Long(0);
    	int ret = Na_createStandard(fontID, fontHandle);
    	// -14 is the one non-zero result that is not thrown; the next check handles it.
    	if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
    		throw new PDFException(ret);
    	}
    	// Turns -14 into a null return, the doc's "not found" case. Callers must check for null as
    	// well as catch PDFException.
    	if (ret == PDFException.ERRCODE_NOTFOUND) {
    		return null;
    	}
    	Font font = new Font(fontHandle);
    	return font;
    }

    /**
     * Create a Font from a font file.
     * <br>
     * 
     * @param fontFile A valid file handler opened in read mode.
     * @param faceIndex The zero-based face index in the font file.
     * @param charset Charset value, refer to <code>CHARSET_XXX</code>.
     * 
     * @return A valid <code>Font</code> object.
     * @throws PDFException if parameter(s) is invalid, the file handler is not in read mode, or any error occurs when creating the font.
     * 
     * @see #enumFaces(FileHandler)
     * @see #release(Font)
     */
    public static Font createFromFile(FileHandler fontFile, int faceIndex, int charset) throws PDFException
    {
    	// Only the lower bound of faceIndex is checked here. enumFaces lists the faces in a file;
    	// an index past them is left to the native call.
    	if (null == fontFile || fontFile.getHandle() == 0 || faceIndex < 0) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
    	}
    	
    	// Starts at 2, so if reading the mode through reflection fails for any reason, the mode
    	// check below still rejects the file.
    	int fileMode = FileHandler.FILEMODE_TRUNCATE;
    	// getFileMode() is not public, so it is read through reflection
    	Class<?> fileHandlerClass = FileHandler.class;
    	try {
    		Method getFileMode = fileHandlerClass.getDeclaredMethod("getFileMode");
    		getFileMode.setAccessible(true);
    		// Reflection failures are only printed, never rethrown, so fileMode keeps its default.
    		try {
    			fileMode = (Integer)getFileMode.invoke(fontFile);
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
    		} catch (InvocationTargetException e) {
    			e.printStackTrace();
    		}
    		// Resets the accessible flag once the value is read, whether or not invoke succeeded.
    		getFileMode.setAccessible(false);
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	}
    	
    	// Only mode 1 passes, matching the doc's read-mode requirement. Any other value, including
    	// the default 2, throws -1 rather than the -9 used for bad arguments.
    	if (fileMode != FileHandler.FILEMODE_READONLY) {
    		throw new PDFException(PDFException.ERRCODE_ERROR);
    	}
    	
    	Long fontHandle = new Long(0);
    	int ret = Na_createFromFile(fontFile.getHandle(), faceIndex, charset, fontHandle);
    	if (ret != 0) {
    		throw new PDFException(ret);
    	}
    	Font font = new Font(fontHandle);
    	return font;
    }

    /**
     * Enumerate the font faces in a font file.
     *
     * @param fontFile A valid file handler of the font file.
     *
     * @return Array of the font faces.
     * @throws PDFException if parameter(s) is invalid or any error occurs when enumerating.
     *
     */
    public static FontFace[] enumFaces(FileHandler fontFile) throws PDFException
    {
    	if (null == fontFile || fontFile.getHandle() == 0) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
    	}
    	Integer ret = new Integer(0);
    	FontFace[] faces = Na_enumFaces(fontFile.getHandle(), ret);
    	// The array is returned only when the status holder reads 0.
    	if (ret.intValue() != 0) {
    		throw new PDFException(ret);
    	}
    	return faces;
    }

    /**
     * Release a <code>Font</code> object.
     * <br>
     * 
     * @param font A valid <code>Font</code> object.
     * 
     * @see #create(String, int, int, int)
     * @see #createFromFile(FileHandler, int, int)
     * @see #createStandard(int)
     * 
     * @throws PDFException if the object is invalid.
     */
    public static void release(Font font) throws PDFException
    {
    	// Only a null font is rejected here; its handle is passed to Na_release as it is.
    	if (font == null) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
		}
    	int ret = Na_release(font.getHandle());
    	if(ret != 0) {
    		throw new PDFException(ret);
    	}
    	// Cleared only after a successful native release, so a failed release leaves the Font
    	// usable. After this, every Font accessor throws 9999.
    	font.fontHandle = 0;
    }
    
    protected native static int Na_create(String fontName, int fontStyles, int weight, int charset, Long fontHandle);
    protected native static int Na_createStandard(int fontID, Long fontHandle);
    protected native static int Na_createFromFile(long fileHandle, int faceIndex, int charset, Long fontHandle);
    protected native static int Na_release(long handle);
    protected native static FontFace[] Na_enumFaces(long fileHandle, Integer ret);

    /**
     * Describes a font face found in a font file.
     */
    public static class FontFace
    {
    	/**
    	 * Plain value holder with package-private fields. A new face has a null name and both
    	 * flags false until the setters fill them.
    	 */
    	String faceName = null;
    	boolean bold = false;
    	boolean italic = false;

    	public boolean isBold()
    	{
    		return bold;
    	}

    	public void setBold(boolean bold)
    	{
    		this.bold = bold;
    	}

    	public boolean isItalic()
    	{
    		return italic;
    	}

    	public void setItalic(boolean italic)
    	{
    		this.italic = italic;
    	}

    	public String getFontFace()
    	{
    		return faceName;
    	}

    	public void setFontFace(String faceName)
    	{
    		this.faceName = faceName;
    	}
    }
}
