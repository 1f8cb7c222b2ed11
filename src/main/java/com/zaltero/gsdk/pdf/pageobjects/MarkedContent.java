package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.objects.Dictionary;

import java.lang.reflect.Constructor;

/**
 * The marked-content items of one page object, keyed by tag name, each with no parameter or a
 * Dictionary parameter. The constructor is private, so PageObject.getMarkedContent reaches it by
 * reflection.
 */
public class MarkedContent
{
	/**
	 * These are the parameter kinds that addItem accepts and getItemType reports. addItem rejects
	 * any value outside 0..2.
	 */
	public static final int PARAMTYPE_NONE           = 0;
	public static final int PARAMTYPE_PROPERTIESDICT = 1;
	public static final int PARAMTYPE_DIRECTDICT     = 2;
	
	private long mcHandle = 0L;
	private PDFPage pdfPage = null;
	
	private MarkedContent(PDFPage page, long handle)
	{
		mcHandle = handle;
		pdfPage = page;
	}
	
	/**
	 * Get the number of marked content items in current MarkedContent.
	 * @return The number of markedcontent items.
	 * @throws PDFException
	 */
	public int countItems() throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countItems(pdfPage.getHandle(), mcHandle, count);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return count;
	}
	/**
	 * Get the tag name of the specified the index marked content item in current MarkedContent.
	 * @param index The index of markedcontent item, used to work with countItems.
	 * @return The tag name for the specified the index marked content item, or null if there is none.
	 * @throws PDFException
	 * <ul>
	 * <li>9999		MarkedContent instance, PDFPage instance or page handle is invalid
	 * </ul>
	 */
	public String getTagName(int index) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// A negative index returns null without a native call, just like an index with no item
		// (-14).
		if(index < 0)
		{
			return null;
		}
		
		// This holder carries the native status; -14 means there is no item at this index.
		Integer ret = new Integer(0);
		String tagName = Na_getTagName(pdfPage.getHandle(), mcHandle, index, ret);
		if(ret.intValue()==PDFException.ERRCODE_NOTFOUND)
		{
			return null;
		}else if(ret.intValue()!=0)
		{
			throw new PDFException(ret);
		}
		
		return tagName;
	}
    /**
     * Check whether current MarkedContent has the specified the tag or not.
     * @param tagName The name of tag, usually from getTagName function.
     * @return
     * <ul>
     * <li>true    the current markedcontent has the tag.
     * <li>false   the current markedcontent doesnot have the tag.
     * </ul>
     * @throws PDFException
     * <ul>
     * <li>-9		tagName is null or zero length.
     * <li>9999   mcHandle is invalid, pdfPage instance or page handle is invalid.
     * </ul>
     */
	public boolean hasTag(String tagName) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(tagName==null||tagName.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Integer ret = new Integer(0);
		// The boolean is used only when the status holder reads 0.
		boolean hasTag = Na_hasTag(pdfPage.getHandle(), mcHandle, tagName, ret);
		if(ret.intValue()!=0)
		{
			throw new PDFException(ret);
		}
		
		return hasTag;
	}
	
	/**
	 * Dictionary's constructor is protected and sits in another package, so reflection is used.
	 * Any reflection failure is thrown to the caller as Exception.
	 */
	private Dictionary createDictionary(PDFDocument doc, long handle) throws Exception
	{
		Class<Dictionary> clazz = Dictionary.class;
		Class<?>[] args = new Class<?>[2];
		args[0] = PDFDocument.class;
		args[1] = long.class;
		Constructor<Dictionary> constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] object = new Object[2];
		object[0] = doc;
		object[1] = handle;
		Dictionary dict = constructor.newInstance(object);
		constructor.setAccessible(false);
		
		return dict;
	}
	private Object createItemObject(Integer paramType, Long handle) throws PDFException
	{
		// paramType comes from Na_getItemParam. Values outside 0..2 fall through to null, the same
		// as PARAMTYPE_NONE.
		switch(paramType)
		{
		case PARAMTYPE_NONE:
			{
				return null;
			}
		case PARAMTYPE_PROPERTIESDICT:
		case PARAMTYPE_DIRECTDICT:
			{
				try {
					// Both dictionary kinds wrap the handle in a Dictionary bound to the page's
					// document. Reflection failures become PDFException(-1).
					return createDictionary(pdfPage.getDocument(), handle);
				} catch (Exception e) {
					e.printStackTrace();
					throw new PDFException(PDFException.ERRCODE_ERROR);
				}
			}
		}
		return null;
	}
	/**
	 * Get the inorganizational structure parameters of markedcontent tag.
	 * @param tagName The specified tag name.
	 * @return 
	 * Instance of Dictionary(if the param type is PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT), null otherwise.
	 * @throws PDFException
	 * <ul>
	 * <li>-9			tagName is null or zero length.
	 * <li>9999		MarkedContent instance, PDFPage instance or page handle is invalid.
	 * </ul>
	 */
	public Object getItemValue(String tagName) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(tagName==null||tagName.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0L);
		Integer paramType = new Integer(0);
		// A missing tag (-14) is thrown here, while getItemType maps it to -1.
		int ret = Na_getItemParam(pdfPage.getHandle(), mcHandle, tagName, paramType, handle);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return createItemObject(paramType, handle);
	}
	
	/**
	 * Get the structure parameters type of markedcontent tag.
	 * @param tagName The specified tag name.
	 * @return The param type for the tag, or -1 if it is not found.
	 * @throws PDFException
	 */
	public int getItemType(String tagName) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(tagName==null||tagName.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long handle = new Long(0L);
		Integer itemType = new Integer(0);
		int ret = Na_getItemParam(pdfPage.getHandle(), mcHandle, tagName, itemType, handle);
		// -14 means the tag is not present. It is returned as -1, which is outside the PARAMTYPE_
		// range.
		if(ret==PDFException.ERRCODE_NOTFOUND)
		{
			return -1;
		}else if(ret!=0)
		{
			throw new PDFException(ret);
		}
		
		return itemType;
	}
	
	/**
	 * Add a structure parameters  to current markedcontent.
	 * @param tagName The specified tag name for structure parameter.
	 * @param paramType The param type of the tag.
	 * <pre>
	 * Usage type value defined as follows :
	 * 	PARAMTYPE_NONE           	The param type is None
	 * 	PARAMTYPE_PROPERTIESDICT 	The param type is Dictionary and it is the last param of BDC operator, and BDC is indirect
	 *  PARAMTYPE_DIRECTDICT     	The param type is Dictionary and it is the last param of BDC operator, and BDC is direct
	 * </pre>
	 * @param item 	[in] The param Object instance of the tag.
	 * 				If paramType is PARAMTYPE_NONE, the param object is null.
	 * 				If paramType is PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT, the item is Dictionary Instance.
	 * @throws PDFException
	 * <ul>
	 * <li>-9		tagName is null or zero length; paramType is PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT but item is null; paramType is PARAMTYPE_NONE but item is not null; paramType is invalid.
	 * <li>-15		paramType is PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT but item is not a Dictionary.
	 * <li>9999		MarkedContent instance, PDFPage instance or page handle is invalid.
	 * </ul>
	 */
	public void addItem(String tagName, int paramType, Object item ) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(tagName==null||tagName.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		if(paramType < PARAMTYPE_NONE || paramType > PARAMTYPE_DIRECTDICT){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// Null is tested before the instanceof check, because null fails instanceof and would
		// otherwise report -15. For example, (DIRECTDICT, null) gives -9, (DIRECTDICT, a String)
		// gives -15, and (NONE, a Dictionary) gives -9.
		if((paramType==PARAMTYPE_PROPERTIESDICT||paramType==PARAMTYPE_DIRECTDICT) &&  item==null){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		if(paramType==PARAMTYPE_NONE && item!=null){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		if((paramType==PARAMTYPE_PROPERTIESDICT||paramType==PARAMTYPE_DIRECTDICT) && !(item instanceof Dictionary)){
			throw new PDFException(PDFException.ERRCODE_INVALIDTYPE);
		}
		
		// PARAMTYPE_NONE sends handle 0. The dictionary kinds send the Dictionary's own handle.
		Long handle = new Long(0L);
		if(paramType!=PARAMTYPE_NONE)
		{
			handle = ((Dictionary)item).getHandle();
		}
		
		int ret = Na_addItem(pdfPage.getHandle(), mcHandle, tagName, paramType, handle);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Delete a structure parameters  for the specified tag from current markedcontent.
	 * @param tagName The specified tag name for delete parameter.
	 * @throws PDFException
	 * <ul>
	 * <li>-9		tagName is null or zero length.
	 * <li>9999		MarkedContent instance, PDFPage instance or page handle is invalid.
	 * </ul>
	 */
	public void deleteItem(String tagName) throws PDFException
	{
		if(mcHandle==0L||pdfPage==null||pdfPage.getHandle()==0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(tagName==null||tagName.trim().length()==0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_deleteItem(pdfPage.getHandle(), mcHandle, tagName);
		if(ret!=0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_getItemParam(long pageHandle, long mcHandle, String tagName, Integer paramType, Long handle);
	protected native boolean Na_hasTag(long pageHandle, long mcHandle, String tagName, Integer ret);
	protected native String Na_getTagName(long pageHandle, long mcHandle, int index, Integer ret);
	protected native int Na_deleteItem(long pageHandle, long mcHandle, String tagName);
	protected native int Na_addItem(long pageHandle, long mcHandle, String tagName, int paramType, long handle);
	protected native int Na_countItems(long pageHandle, long mcHandle, Integer count);
}
