package com.zaltero.gsdk.pdf;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * This class represents a font and provides access to its metrics and style.<br>
 * Font objects are created and released through <code>FontManager</code>.<br>
 *
 * @see FontManager
 * @see #getAscent()
 * @see #getDescent()
 * @see #getCharBBox(char)
 * @see #getCharWidth(char)
 * @see #isItalic()
 * @see #isBold()
 * @see #getFaceName()
 */
public class Font
{
	/**
	 * Zero means no native font. FontManager.release sets it to 0, and every accessor below checks
	 * it first and throws 9999 rather than passing it to native code.
	 */
	protected long 		fontHandle 	= 0;
	public long getHandle()
    {
		return fontHandle;
    }
	
	/**
	 * Protected, so instances come only from FontManager in this package, which wraps the handle
	 * returned by its native create calls.
	 */
	protected Font(long handle)
	{
		fontHandle = handle;
	}


	/** 
	 * Get ascent of the font. <br>
	 *	
	 * @return	The ascent of the font instance. 
	 * @see	#getDescent()
	 * @throws PDFException if the object is invalid.
	 */
    public int getAscent() throws PDFException 
    {
    	if (fontHandle == 0)
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// Each call makes its own Integer holder and passes it with the handle; its value is read
    	// only after the native result is 0.
    	Integer ascent = new Integer(0);
    	int ret = Na_getAscent(fontHandle, ascent);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
        return ascent.intValue();
    }
    
    /** 
	 * Get descent of the font. <br>
	 *	
	 * @return	The descent of the font instance. 
	 * @see	#getAscent()
	 * @throws PDFException if the object is invalid.
	 */
    public int getDescent() throws PDFException 
    {
    	if (fontHandle == 0) 
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	Integer descent = new Integer(0);
    	int ret = Na_getDescent(fontHandle, descent);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
    	return descent.intValue();
    }
    
    /** 
	 * Get a character's bounding box. <br>
	 * 
	 * @param unicode Input character unicode. 
	 * @return	The specified character's bbox. 
	 * @see	#getCharWidth(char)
	 * @throws PDFException if the object is invalid.
	 */ 
    public Rect getCharBBox(char unicode) throws PDFException
    {
    	if (fontHandle == 0) 
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// The Rect starts empty and is returned only when the native result is 0; on any other
    	// result the throw discards it.
    	Rect rect = new Rect();
    	int ret = Na_getCharBBox(fontHandle, unicode, rect);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
        return rect;
    }
    
    /** 
	 * Get a character's width. <br>
	 * 
	 * @param unicode	One input character, of which the width need be determined. 
	 * @return	The specified character's width. 
	 * @see	#getCharBBox(char)
	 * @throws PDFException if the object is invalid.
	 */
    public float getCharWidth(char unicode) throws PDFException 
    {
    	if (fontHandle == 0) 
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	Float width = new Float(0);
    	int ret = Na_getCharWidth(fontHandle, unicode, width);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
        return width.floatValue();
    }
    
    /** 
	 * Check whether the font is italic or not. <br>
	 * 
	 * @return true indicate is italic, otherwise not italic. 
	 * @throws PDFException if the object is invalid.
	 */
    public boolean isItalic() throws PDFException 
    {
    	if (fontHandle == 0)
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	Boolean italic = new Boolean(false);
    	int ret = Na_isItalic(fontHandle, italic);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
        return italic.booleanValue();
    }

    /** 
	 * Check whether the font is bold or not. <br>
	 * 
	 * @return true indicate is bold, otherwise not bold. 
	 * @throws PDFException if the object is invalid.
	 */
    public boolean isBold() throws PDFException 
    {
    	if (fontHandle == 0) 
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	Boolean bold = new Boolean(false);
    	int ret = Na_isBold(fontHandle, bold);
    	if(ret != 0)
    		throw new PDFException(ret);
    	
        return bold.booleanValue();
    }
    
    /** 
	 * Get the font face name. <br>
	 * 
	 * @return	The specified font face name. 
	 * @throws PDFException if the object is invalid.
	 */
    public String getFaceName() throws PDFException
    {
    	if (fontHandle == 0)
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	
    	// The native call returns the name itself, so the status comes back in this holder. The
    	// name is returned only when the status is 0.
    	Integer ret = new Integer(0);
    	String name = Na_getFaceName(fontHandle, ret);
    	if(ret.intValue() != 0)
    		throw new PDFException(ret);
    	
        return name;
    }
    
	protected native int Na_getAscent(long fontHandle, Integer ascent);
	protected native int Na_getDescent(long fontHandle, Integer descent);
	protected native int Na_isItalic(long fontHandle, Boolean italic);
	protected native int Na_isBold(long fontHandle, Boolean bold);
	protected native int Na_getCharBBox(long fontHandle, char unicode, Rect rect);
	protected native int Na_getCharWidth(long fontHandle, char unicode, Float width);
	protected native String Na_getFaceName(long fontHandle, Integer ret);
}
