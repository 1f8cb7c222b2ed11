/*
 * Wraps a native PDF library behind one process-wide instance. Each method checks its arguments in
 * Java before the native call and turns any nonzero status into a PDFException carrying that code.
 * Instance methods set up, unlock and tear down the library and register font files. Static
 * methods install an app handler and ask the native side to recover a document or page after
 * memory trouble. Recovering a document first empties it through a reflective call to its private
 * empty method.
 */
package com.zaltero.gsdk;

import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PDFLibrary
{
	/**
	 * The holder class is loaded, and INSTANCE built, only on the first getInstance call.
	 */
	private static class SingletonHolder
	{
		private final static PDFLibrary INSTANCE = new PDFLibrary();
	}
	
	public static final int LICENSETYPE_INVALID = -10;
	public static final int LICENSETYPE_AUTHORIZED = 0;
	public static final int LICENSETYPE_EVALUATION = 1;
	public static final int LICENSETYPE_EXPIRED = 2;
	public static final int OBJECTTYPE_DOCUMENT = 1;
	public static final int OBJECTTYPE_PAGE = 3;
	
	public static final int OBJECTTYPE_PSI = 9;
	
	private PDFLibrary() 
	{
		
	}
	
	public static PDFLibrary getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	protected native int Na_initialize(int memorySize, boolean isScaleable);
	
	private Object readResolve()
	{
		return PDFLibrary.getInstance();
	}
	
	public void initialize(int memorySize, boolean isScaleable) throws PDFException
	{
		// Pool sizes below 8 MiB (8*1024*1024 = 8388608 bytes) are rejected before the native
		// call.
		if (memorySize < 8*1024*1024)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_initialize(memorySize, isScaleable);
		// A native status of 2 is let through as well as success; every other status is thrown.
		if(ret != PDFException.ERRCODE_SUCCESS && ret != 2)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_unlock(String key, String code);
	
	public void unlock(String key, String code) throws PDFException
	{
		// trim() makes whitespace-only strings such as "  " count as empty.
		if (key == null || code == null || key.trim().length() == 0 || code.trim().length() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_unlock(key, code);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native void Na_destroy();
	
	public void destroy()
	{
		Na_destroy();
	}
	
	protected native int Na_addFontFile(long fileHandle);
	
	public void addFontFile( FileHandler file) throws PDFException
	{
		if (file == null || file.getHandle() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_addFontFile(file.getHandle());
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_getLicenseType(Integer result);
	
	/**
	 * The license type is read from the boxed Integer handed to the native call and unboxed on
	 * return.
	 */
	public int getLicenseType() throws PDFException
	{
		Integer result = new Integer(0);
		int ret = Na_getLicenseType(result);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		return result;
	}
	
	protected static native int Na_setAppHandler(IApp appHandler);
	
	public static void setAppHandler(IApp appHandler) throws PDFException
	{
		// A null handler is reported with ERRCODE_INVALIDHANDLE, not ERRCODE_PARAM as in the other
		// checks.
		if (appHandler == null)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_setAppHandler(appHandler);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
	}
	
	protected static native int Na_oomRecover(PDFDocument document);
	
	public static void oomRecover(PDFDocument document) throws PDFException
	{
		if (document == null || document.getHandle() == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// Emptying runs before the native recovery; its failures are only printed, so the native
		// call still happens.
		empty(document);
		int ret = Na_oomRecover(document);
		// ERRCODE_NOTFOUND from the native side is treated as success here.
		if (PDFException.ERRCODE_SUCCESS != ret && PDFException.ERRCODE_NOTFOUND != ret)
		{
			throw new PDFException(ret);
		}
	}
	
	protected static native int Na_triggerRecover(Object object, int objectType);
	
	public static void triggerRecover(Object object, int objectType) throws PDFException
	{
		if (object == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// Only documents and pages can be recovered here; OBJECTTYPE_PSI, for example, fails with
		// ERRCODE_PARAM.
		if (objectType != OBJECTTYPE_DOCUMENT && objectType != OBJECTTYPE_PAGE)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int ret = Na_triggerRecover(object, objectType);
		if (PDFException.ERRCODE_SUCCESS != ret)
		{
			throw new PDFException(ret);
		}
	}
	
	// Calls the document's private empty() method through reflection.
	private static void empty(PDFDocument document)
	{
		Class<PDFDocument> clazz = PDFDocument.class;
		try
		{
			// getDeclaredMethod finds the private no-argument empty method, and setAccessible lets
			// it be invoked from outside PDFDocument.
			Method method = clazz.getDeclaredMethod("empty");
			method.setAccessible(true);
			try
			{
				method.invoke(document);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			// Access is turned off again after the invoke attempt, whether or not it threw one of
			// the caught exceptions.
			method.setAccessible(false);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}
}
