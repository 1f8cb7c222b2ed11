package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Link annot. 
 *  @see Annot
 */
public class Link extends Annot
{
	/**@exclude Protected construction function*/
	protected Link(long handle) {
		super(handle);
	}
	
	/** 
	 *  Get the link highlight mode.
	 *  @return If success, it returns "e_hlNone" for None; "e_hlInvert" for Invert; "e_hlOutline" for Outline; "e_hlPush" for Push.
	 *  @exception PDFException
	 *  @see #setHighLightingMode
	 **/
	public int getHighlightingMode() throws PDFException 
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// hlMode starts at 0, so on -14 the method returns 0 unless the native call sets it.
		Integer hlMode = new Integer(0);
		int ret = Na_getHighLightingMode(mAnnotHandle, hlMode);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			return hlMode;
		}
		
		throw new PDFException(ret);
	}
	
	/** 
	 * Set the link highlight mode.
	 * @param hlMode [in] The highlight mode. Should be "e_hlNone", "e_hlInvert", "e_hlOutline" or "e_hlPush".
	 * @return No return value
	 * @exception PDFException 
	 * 			  If the hlMode is smaller than 0 or larger than 4, the exception code is e_ErrParam; mode 4 is not supported.
	 * @see #getHighlightingMode
	 */
	public void setHighLightingMode(int hlMode) throws PDFException 
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (hlMode > HIGHLIGHTINGMODE_TOGGLE || hlMode < HIGHLIGHTINGMODE_NONE)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// 4 passes the range check above but is refused with its own code -16 rather than -9.
		// Callers can tell an unsupported mode from an out-of-range one.
		if (hlMode == HIGHLIGHTINGMODE_TOGGLE)
		{
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);
		}
		
		int ret = Na_setHighLightingMode(mAnnotHandle, hlMode);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/** 
	 *  Get the link quadpoints.
	 *  @return If success, it returns the QuadpointsF array; else return null.
	 *  @exception PDFException
	 *  @see #setQuadPoints 
	 **/
	public QuadpointsF[] getQuadPoints() throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Integer ret = new Integer(0);
		QuadpointsF[] points = Na_getQuadPoints(mAnnotHandle, ret);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return null;
			}
			return points;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 *  Set the link quadpoints array.
	 *  @param quadPoints [in] Quadpoints array.
	 *  @return No return value.
	 *  @exception PDFException
	 *  		   If the array is null, empty or some item in the array is null, the exception code is e_ErrParam. 
	 *  @see #getQuadPoints
	 **/
	public void setQuadPoints(QuadpointsF[] quadPoints) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (quadPoints == null || quadPoints.length == 0)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Every entry is checked before the native call, so one null entry rejects the whole array
		// and nothing is written.
		for (int i = 0; i < quadPoints.length; i++) {
			if (quadPoints[i] == null){
				throw new PDFException(PDFException.ERRCODE_PARAM);
			}
		}
		
		int ret = Na_setQuadPoints(mAnnotHandle, quadPoints);
		if (ret != 0){
			throw new PDFException(ret);
		}
	}
	
    /** 
	 *  Get count of actions which belong to link annot.
	 *  @param  eventType [in] link event type. Valid range is 0 to 9.
	 *  @return If success, it returns the event action count; else return 0.
	 *  @exception PDFException 
	 *  		   If eventType is smaller than 0 or larger than 9, the exception code is e_ErrParam.
	 *  @see #getAction
	 *  @see #setAction
	 *  @see #insertAction
	 *  @see #removeAction
	 *  @see #removeAllActions
	 **/
	public int countActions(int eventType) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// Event types run from 0 to 9 inclusive; every action method checks the same bound before
		// its native call.
		if (eventType < 0 || 9 < eventType)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countActions(mAnnotHandle, eventType, count);
		// Unlike getAction, -14 is not accepted here and is thrown; count is returned only on 0.
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		return count;
    }
    
    /** 
	 * Get action of link annot.
	 * @param eventType [in] link event type. Valid range is 0 to 9.
	 * @param index     [in] action index.
	 * @return If success, it returns the PDFAction object; else return null.
	 * @exception PDFException 
	 * 			  If eventType is smaller than 0 or larger than 9, the exception code is e_ErrParam.
	 */
	public PDFAction getAction(int eventType, int index) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (eventType < 0 || eventType > 9)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// A negative index returns null without calling native code. An index past the end is left
		// to the native call.
		if(index < 0)
		{
			return null;
		}
		Long actionDataHandle = new Long(0);
		int ret = Na_getAction(mAnnotHandle, eventType, index, actionDataHandle);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return null;
			}
			// PDFAction.getAction(long) is not public, so it is reached by reflection
			Class<?> clazz = PDFAction.class;
			PDFAction action = null;
			try {  
				Method method = clazz.getDeclaredMethod("getAction", new Class[] { long.class });  
				method.setAccessible(true);  
				try {  
					// Passing null as the target requires getAction(long) to be static. Reflection
					// unboxes the Long to the long parameter.
					action = (PDFAction)method.invoke(null, new Object[] { actionDataHandle });  
				} catch (IllegalArgumentException e) {  
					// Reflection failures are printed and swallowed, so action stays null. The
					// method then returns null, the same result as for -14.
					e.printStackTrace();  
				} catch (IllegalAccessException e) {  
					e.printStackTrace();  
				} catch (InvocationTargetException e) {  
					e.printStackTrace();  
				}  
				// Access is reset after the call. The inner catches let this line run even when
				// invoke fails.
				method.setAccessible(false);  
			} catch (SecurityException e) {  
				e.printStackTrace();  
			} catch (NoSuchMethodException e) {  
				e.printStackTrace();  
			}  
			return action;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 *  Set action to link annot.
	 *  @param  eventType [in] link event type. Valid range is 0 to 9.
	 *  @param  index     [in] action index.
	 *  @param  action    [in] PDFAction object which needs to set.
	 *  @return If success, it returns true; else return false.
	 *  @exception PDFException 
	 *  		   If eventType is smaller than 0 or larger than 9 or action is null or the handle of action is 0, the exception code is e_ErrParam.
	 *  @see #getAction
	 *  @see #countActions
	 *  @see #insertAction
	 *  @see #removeAction
	 *  @see #removeAllActions
	 **/
	public boolean setAction(int eventType, int index, PDFAction action) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// action.getHandle() is only reached after the null check, because || short-circuits.
		if (action == null || action.getHandle() == 0 ||(eventType < 0 || eventType > 9))
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// A negative index gives false with no native call. From the native call, -14 also gives
		// false, while other nonzero codes throw.
		if(index < 0){
			return false;
		}
		
		int ret = Na_setAction(mAnnotHandle, eventType, index, action.getHandle());
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return false;
			}
			return true;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 * Insert action to link.
	 * @param eventType   [in]  The type of event which the defchanged object corresponds to. 
	 * @param insertIndex [in]  Index at which the new def object should be inserted.
	 * @param action      [in]  PDFAction object which needs to insert.
	 * @return No return value.
	 * @exception PDFException
	 * 			  If action is null or the handle of the action is 0 or the type of event is smaller than 0 or larger than 9, the exception code is e_ErrParam.
	 * @see #getAction
	 * @see #countActions
	 * @see #setAction
	 * @see #removeAction
	 * @see #removeAllActions
	 */
	public void insertAction(int eventType, int insertIndex, PDFAction action) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (action == null ||  action.getHandle() == 0 || (eventType < 0 || eventType > 9))
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// insertIndex is not checked here; any value, negative included, goes to the native call.
		int ret = Na_insertAction(mAnnotHandle, eventType, insertIndex, action.getHandle());
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/** 
	 * Remove an action from the link.
	 * @param eventType   [in] The type of event which the defchanged object corresponds to.
	 * @param deleteIndex [in] Index of the action to remove.
	 * @return If success, it returns true; else return false.
	 * @exception PDFException 
	 * 			  If the eventType is smaller than 0 or larger than 9, the exception code is e_ErrParam.
	 * @see #getAction
	 * @see #countActions
	 * @see #setAction
	 * @see #insertAction
	 * @see #removeAllActions
	 */
	public boolean removeAction(int eventType, int deleteIndex) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (eventType < 0 || eventType > 9)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// Same as setAction: a negative index or a -14 status gives false instead of an exception.
		if(deleteIndex < 0){
			return false;
		}
		
		int ret = Na_removeAction(mAnnotHandle, eventType, deleteIndex);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return false;
			}
			return true;
		}
		throw new PDFException(ret);
	}
	
	/** 
	 * Remove all actions from the link.
	 * @param eventType [in] The type of event which the defchanged object corresponds to.
	 * @return If success, it returns true; else return false.
	 * @exception PDFException 
	 * 			  If the eventType is smaller than 0 or larger than 9, the exception code is e_ErrParam.
	 * @see #getAction
	 * @see #countActions
	 * @see #setAction
	 * @see #insertAction
	 * @see #removeAction
	 */
	public boolean removeAllActions(int eventType) throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		if (eventType < 0 || eventType > 9)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int ret = Na_removeAllActions(mAnnotHandle, eventType);
		if ((ret == 0) || PDFException.ERRCODE_NOTFOUND == (ret))
		{
			if (PDFException.ERRCODE_NOTFOUND == (ret))
			{
				return false;
			}
			return true;
		}
		throw new PDFException(ret);
	}
	
	@Override
	public void resetAppearance() throws PDFException
	{
		if (mAnnotHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
	
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
}
