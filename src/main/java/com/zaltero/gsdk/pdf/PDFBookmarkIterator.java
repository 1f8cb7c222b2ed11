package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * <P>
 * PDFBookmarkIterator iterates through the bookmark tree in the document. Supports move to the first child, last child, next, previous bookmark. Is also used to get detailed information about bookmark.
 * 
 */
public class PDFBookmarkIterator {
	
	// Status codes: 0 success, -14 data not found, -9 invalid parameter, 9999 invalid handle.
	protected PDFBookmarkIterator(PDFDocument doc, long handle) {
		// The handle is 0 only after release(); every public method checks for 0 first and throws
		// 9999 rather than passing it to the native layer. The document reference is read only by
		// cloneBookmark.
		this.document = doc;
		this.bookmarkHandle = handle;
	}

	/**
	 * <P>
	 * Arrange to move to the root of the PDF bookmark tree.
	 * 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public void moveToRoot() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Any nonzero status is an error here, because the root always exists; unlike the other
		// move methods, -14 is not turned into false.
		int err = Na_moveToRoot(bookmarkHandle);
		if (err != 0)
			throw new PDFException(err);
	}
	
	/**
	 * <P>
	 * Arrange to move to the first child of current bookmark. Cannot move if the current bookmark has no child.
	 * 
	 * @return If arranges to move to the first child, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public boolean moveToFirstChild() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
	
		int err = Na_moveToFirstChild(bookmarkHandle);
		// -14 ("data not found") means there is no first child, and the method returns false
		// instead of throwing. Any other nonzero code is an error.
		if (err != 0 && err != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(err);
		
		if (err == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Arrange to move to the next of current bookmark. Cannot move if the current bookmark is last 
	 * 
	 * @return If arranged to move to the next bookmark, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public boolean moveToNextSibling() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int err = Na_moveToNextSibling(bookmarkHandle);
		// -14 means the current bookmark is the last one at its level, so the method returns
		// false. Any other nonzero code throws.
		if (err != 0 && err != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(err);
		
		if (err == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Arrange to move to the parent of current bookmark. Cannot move if the current bookmark is root.
	 * 
	 * @return If arranged to move to the parent bookmark, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public boolean moveToParent() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// -14 means the current bookmark is the root and has no parent, so the method returns
		// false.
		int err = Na_moveToParent(bookmarkHandle);
		if (err != 0 && err != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(err);
		
		if (err == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Arrange to move to the prev_sibling of current bookmark. Cannot move if the current bookmark is first
	 * 
	 * @return If arranged to move to the previous bookmark, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public boolean moveToPrevSibling() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// -14 means the current bookmark is the first one at its level, so the method returns
		// false.
		int err = Na_moveToPrevSibling(bookmarkHandle);
		if (err != 0 && err != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(err);
		
		if (err == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Arrange to move to bookmark at specific position. The currently specified bookmark pos is specified by handle of BookmarkPos.
	 * 
	 * @param pos the bookmark position, specified by handle of BookmarkPos, must be valid.
	 * @return If arranged to move to the specified bookmark pos, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/
	public boolean moveToPos(BookmarkPos pos) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A null position and a released position (handle 0) are both rejected with -9 before any
		// native call.
		if (pos == null || pos.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// -14 means the position no longer names a bookmark, and the method returns false.
		int err = Na_moveToPos(bookmarkHandle, pos.getHandle());
		if (err != 0 && err != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(err);
		
		if (err == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Checks whether the bookmark is root.
	 * 
	 * @return If the bookmark is root, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/	
	public boolean isRoot() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Built with new rather than taken from the shared Boolean.FALSE, so the object given to
		// the native call as its out-value belongs to this call alone. The same holds in
		// isLastChild, isFirstChild and hasChild.
		Boolean isroot = new Boolean(false);
		int ret = Na_isRoot(bookmarkHandle, isroot);
		if (ret != 0)
			throw new PDFException(ret);
		return isroot;
	}
	
	/**
	 * <P>
	 * Checks whether the bookmark is lastchild.
	 * 
	 * @return  If the bookmark is last child, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/	
	public boolean isLastChild() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Boolean islast = new Boolean(false);
		int ret = Na_isLastChild(bookmarkHandle, islast);
		if (ret != 0)
			throw new PDFException(ret);
		return islast;
	}
	
	/**
	 * <P>
	 * Checks whether the bookmark is firstchild.
	 * 
	 * @return If the bookmark is first child, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/	
	public boolean isFirstChild() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Boolean isFirst = new Boolean(false);
		int ret = Na_isFirstChild(bookmarkHandle, isFirst);
		if (ret != 0)
			throw new PDFException(ret);
		return isFirst;
	}
	
	/**
	 * <P>
	 * Checks whether the bookmark has children.
	 * 
	 * @return If the bookmark has children, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public boolean hasChild() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Boolean haschild = new Boolean(false);
		int ret = Na_hasChild(bookmarkHandle, haschild);
		if (ret != 0)
			throw new PDFException(ret);
		return haschild;
	}
	
	/**
	 * <P>
	 * Counts actions of the bookmark data.
	 * 
	 * @return Count the total actions of bookmark data. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public int countActions() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The count comes back through this object; a fresh Integer keeps it apart from the cached
		// small-value instances.
		Integer count = new Integer(0);
		int ret = Na_countActions(bookmarkHandle, count);
		if (ret != 0)
			throw new PDFException(ret);
		return count;
	}
	
	/**
	 * <P>
	 * Gets action from current bookmark data. Specified by 0-based index.
	 * 
	 * @param index the specified index of actions. When it is less than 0, null is returned.
	 * @return the action at the index, or null if there is none. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public PDFAction getAction(int index) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A negative index returns null without a native call. An index past the end reaches
		// native code and gives -14, which also returns null.
		if (index < 0)
			return null;
		
		Long actionHandle = new Long(0);
		int ret = Na_getAction(bookmarkHandle, index, actionHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;
		
		// Stays null unless the reflective call below returns an action.
		PDFAction action = null;
		try {
			Class<PDFAction> clazz = PDFAction.class;
			// PDFAction.getAction(long) is not public, so it is called by reflection.
			Method method = clazz.getDeclaredMethod("getAction", long.class);
			method.setAccessible(true);
			try{
				// Static call, so the receiver is null. The boxed actionHandle is unwrapped to
				// match the long parameter.
				action = (PDFAction)method.invoke(null, actionHandle);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Resets the accessible flag on this Method object once the call is done.
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return action;
	}
	
	/**
	 * <P>
	 * gets bookmark data of current bookmark.
	 * 
	 * @return bookmark data of current bookmark. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/	
	public BookmarkData getBookmarkData() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		BookmarkData data = new BookmarkData();
		int ret = Na_getBookmarkData(bookmarkHandle, data);
		if (ret != 0)
			throw new PDFException(ret);
		return data;
	}
	
	/**
	 * <P>
	 * Set bookmark data for current bookmark. Cannot set if the bookmark data is invalid. 
	 * 
	 * @param data bookmark data instance, must be valid.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public void setBookmarkData(BookmarkData data) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// Only null is rejected in Java; all other checks on the data are left to the native call.
		if (data == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_setBookmarkData(bookmarkHandle, data);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Inserts new bookmark before or after the current bookmark (for POS_FIRSTSIBLING and POS_LASTSIBLING, current bookmark is parent bookmark). Cannot insert if the bookmark data is invalid. 
	 * 
	 * @param position the NEW bookmark position relative to the current bookmark, can be POS_FIRSTCHILD, POS_LASTCHILD, POS_PREVIOUS, POS_NEXT, POS_FIRSTSIBLING or POS_LASTSIBLING
	 * @param data bookmark data instance, must be valid.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public void insert(int position, BookmarkData data) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// position must lie in POS_FIRSTCHILD..POS_LASTSIBLING (0..5). This bound depends on the
		// constants being contiguous, so adding a position means updating it. For POS_FIRSTSIBLING
		// and POS_LASTSIBLING the current bookmark acts as the parent.
		if (data == null || position < POS_FIRSTCHILD || position > POS_LASTSIBLING)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		int ret = Na_insert(bookmarkHandle, position, data);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Removes the current bookmark from PDF bookmark tree. Then the current bookmark will be reset to the parent of the current bookmarks. That is, success to move to parent at the same time. The instance can  only be released by calling release().
	 * 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public void remove() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The handle is not cleared. The iterator stays usable on the parent of the removed
		// bookmark and must still be freed with release().
		int ret = Na_remove(bookmarkHandle);
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Sets an action for current bookmark data. Specified by 0-based index. 
	 * 
	 * @param index the specified valid index of actions. When it is less than 0, false is returned.
	 * @param action the specified valid action of actions.
	 * @return If the action is set, return true, otherwise return false. 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public boolean setAction(int index, PDFAction action) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The null check on action comes before the index check, so a null action with a negative
		// index throws -9 rather than returning false.
		if (action == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		if (index < 0)
			return false;
		
		int ret = Na_setAction(bookmarkHandle, index, action.getHandle());
		// -14 means there is no action at that index, and the method returns false.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Inserts an action for current bookmark data. Specified by 0-based index. 
	 * 
	 * @param index the specified valid index of actions.
	 * @param action the specified valid action of actions.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public void insertAction(int index, PDFAction action) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (action == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// Unlike setAction and removeAction, a negative index is not filtered here; the native
		// result decides.
		int ret = Na_insertAction(bookmarkHandle, index, action.getHandle());
		if (ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * <P>
	 * Removes action from current bookmark data. Specified by 0-based index. 
	 * 
	 * @param index the specified valid index of actions.
	 * @return If removed action successfully, return true, otherwise return false.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public boolean removeAction(int index) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// A negative index returns false without a native call.
		if (index < 0)
			return false;
		
		int ret = Na_removeAction(bookmarkHandle, index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		
		return true;
	}
	
	/**
	 * <P>
	 * Removes all actions from current bookmark data. 
	 * 
	 * @return If removed action successfully, return true, otherwise return false.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/			
	public boolean removeAllActions() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_removeAllActions(bookmarkHandle);
		// -14 means there were no actions to remove, so the method returns false.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		
		return true;
	}
	
	/**
	 * <P>
	 * clones a new instance of current bookmark iterator.
	 * 
	 * @return the cloned bookmark iterator, belonging to the same document.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/			
	public PDFBookmarkIterator cloneBookmark() throws PDFException {
		// The clone needs the document to hand on, so a missing document is also reported as 9999.
		if (bookmarkHandle == 0 || document == null)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Long clonedHandle = new Long(0);
		int ret = Na_cloneBookmark(bookmarkHandle, clonedHandle);
		if (ret != 0)
			throw new PDFException(ret);
		
		// The clone holds its own handle and the same document. Releasing either iterator sets
		// only its own handle field to 0.
		PDFBookmarkIterator cloneBookmark = new PDFBookmarkIterator(document, clonedHandle);
		return cloneBookmark;
	}
	
	/**
	 * <P>
	 * Update the current bookmark if current bookmark has been dirty. 
	 * 
	 * @return If the bookmark is updated, return true, otherwise return false.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/			
	public boolean update() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		int ret = Na_update(bookmarkHandle);
		// -14 means there was nothing to update, so the method returns false.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * inserts the current bookmark as a child of the new parent at the specified child index. 
	 * 
	 * @param newParent the specified bookmark position new parent bookmark, must be valid.
	 * @param index the child index under the new parent.
	 * @return If inserted bookmark successfully, return true, otherwise return false.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/			
	public boolean insertAtPos(BookmarkPos newParent, int index) throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		if (newParent == null || newParent.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		
		// index is not checked in Java; -14 from the native call becomes false.
		int ret = Na_insertAtPos(bookmarkHandle, newParent.getHandle(), index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;
		return true;
	}
	
	/**
	 * <P>
	 * Retrieves the bookmark position from current bookmark.
	 * 
	 * @return the bookmark position of current bookmark.
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/	
	public BookmarkPos getPos() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		Long handle = new Long(0);
		int ret = Na_getPos(bookmarkHandle, handle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;
		
		// The returned position wraps the native position handle.
		BookmarkPos pos = new BookmarkPos(handle);
		return pos;
	}
	
	/**
	 * <P>
	 * Releases current bookmark instance. The bookmark instance will be invalid after release. 
	 * 
	 * @throws PDFException if an error occurred while this function was executing.  
	 * 			Please refer to Error Codes in PDFException.	
	 **/		
	public void release() throws PDFException {
		if (bookmarkHandle == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		
		// The handle is cleared only after a successful native release. On failure it is kept, so
		// the iterator still works and release() can be retried.
		int ret = Na_release(bookmarkHandle);
		if (ret != 0)
			throw new PDFException(ret);
		
		// From here on every method, including a second release(), throws 9999.
		bookmarkHandle = 0;	
	}
	
	
	/**
	 * Each native returns 0 on success or a status code; results come back through the wrapper or
	 * data object passed in.
	 */
	protected native int Na_release(long handle);
	protected native int Na_moveToRoot(long handle);
	protected native int Na_moveToFirstChild(long handle);
	protected native int Na_moveToNextSibling(long handle);
	protected native int Na_moveToParent(long handle);
	protected native int Na_countActions(long handle, Integer count);
	protected native int Na_getAction(long handle, int index, Long actionHandle);
	protected native int Na_getBookmarkData(long handle, BookmarkData data);
	protected native int Na_setBookmarkData(long handle, BookmarkData data);
	protected	native int Na_insert(long handle, int position, BookmarkData data);
	protected native int Na_remove(long handle);
	protected native int Na_setAction(long handle, int index, long actionHandle);
	protected native int Na_insertAction(long handle, int index, long actionHandle);
	protected native int Na_removeAction(long handle, int index);
	protected native int Na_removeAllActions(long handle);
	protected native int Na_moveToPrevSibling(long handle);
	protected native int Na_isRoot(long handle, Boolean isRoot);
	protected native int Na_isLastChild(long handle, Boolean isLastChild);
	protected native int Na_isFirstChild(long handle, Boolean isFirstChild);
	protected native int Na_hasChild(long handle, Boolean hasChild);
	protected native int Na_cloneBookmark(long handle, Long clonedHandle);
	protected native int Na_update(long handle);
	protected native int Na_insertAtPos(long handle, long newParentHandle, int index);
	protected native int Na_getPos(long handle, Long posHandle);
	protected native int	Na_moveToPos(long handle, long handleBookmarkPos);
		
	
	/**
	 * Set once in the constructor.
	 */
	private PDFDocument document = null;
	/**
	 * 0 means the iterator has no native object.
	 */
	private long bookmarkHandle = 0;
	
	
	/** Bookmark's data should be set to position of the insterting bookmark's first childe	 */
	public static final int POS_FIRSTCHILD = 0;
	
	/** Bookmark's data should be set to position of the insterting bookmark's last childe	 */
	public static final int POS_LASTCHILD = 1;
	
	/** Bookmark's data should be set to position of the insterting bookmark's previous child	 */
	public static final int POS_PREVIOUS	=	2;
	
	/** Bookmark's data should be set to position of the insterting bookmark's next child	 */
	public static final int POS_NEXT	=	3;
	
	/** Bookmark's data should be set to position of the insterting bookmark's first sibling	. Here the insterted bookmark's parent is the current bookmark*/
	public static final int POS_FIRSTSIBLING	=	4;
	
	/** Bookmark's data should be set to position of the insterting bookmark's last sibling	. Here the insterted bookmark's parent is the current bookmark*/
	public static final int POS_LASTSIBLING	=	5;
	
	/**
	 * 
	 * <P> Each bookmark has some additional properties such as text, icon, 
	 * 				action, etc. The PDFBookmarkData class is used as container for bookmark data.
	*/
	public static class BookmarkData {
		public String title = null;			//The bookamrk's caption
		public int color = 0;				//The bookmark's text color, specified as RGB format.
		/**
		 * status combines flag bits; for example BOLD | ITALIC | EXPANDED = 1 | 2 | 4 = 7.
		 * STATUS_NORMAL (0) means no flag is set.
		 */
		public int status = 0;				//The bookamrk's status, it is a combination of PDFBookmarkData flags.
		
		/** indicates normal status */
		public static final int STATUS_NORMAL = 0;
		/** indicates bold status */
		public static final int STATUS_BOLD = 1;
		/** indicates italic status */
		public static final int STATUS_ITALIC = 2;
		/** indicates bookmark node is expanded */
		public static final int STATUS_EXPANDED = 4;		
	
	};
}
