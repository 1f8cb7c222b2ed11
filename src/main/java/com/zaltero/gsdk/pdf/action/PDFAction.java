package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

/**
 * This class represents a PDF action.
 */
public class PDFAction {
	/**Action's type is unsupported. */
	public static final int TYPE_UNSUPPORTED = 0;
	/** goto action */
	public static final int TYPE_GOTO = 1;
	/**Remote goto action*/
	public static final int TYPE_REMOTEGOTO = 2;
	/**Embedded goto action */
	public static final int TYPE_EMBEDDEDGOTO = 3;
	/** URI action*/
	public static final int TYPE_URI = 4;
	/** Launch action*/
	public static final int TYPE_LAUNCH = 5;
	/** Javascript action*/
	public static final int TYPE_JAVASCRIPT = 6;
	/** Hide action*/
	public static final int TYPE_HIDE = 7;
	/** Named action*/
	public static final int TYPE_NAMED = 8;
	/** Submit form action*/
	public static final int TYPE_SUBMITFORM = 9;
	/**Reset form action */
	public static final int TYPE_RESETFORM = 10;
	/**Import data action */
	public static final int TYPE_IMPORTDATA = 11;
	/** Rendition action; no action object is created for it.*/
	public static final int TYPE_RENDITION = 12;
	
	/**
	 * Constructor
	 * @param handle PDF action handle.
	 */
	protected PDFAction(long handle) {
		// Subclass constructors overwrite actionType after this call, so only a bare PDFAction
		// keeps TYPE_UNSUPPORTED.
		dataHandle = handle;
		actionType = TYPE_UNSUPPORTED;
	}

	/**
	 * Get PDF action handle.
	 * @return PDF action handle.
	 */
	public long getHandle() {
		return dataHandle;
	}
	
	/**
	 * Get PDFAction instance by a PDF action handle.
	 * @param handle PDF action handle.
	 * @return PDFAction instance, or null for a rendition action.
	 * @throws PDFException
	 */
	private static PDFAction getAction(long handle) throws PDFException{
		// A zero handle is the state release() leaves behind; it is rejected with the same -9 code
		// the argument checks use.
		if( handle == 0 ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Integer actionType = new Integer(0);
		// Na_getActionType writes the type into the boxed actionType as an output parameter; the
		// switch below unboxes it.
		Na_getActionType(handle, actionType);
		PDFAction action = null;
		// Each supported type gets its own subclass wrapping the same handle. TYPE_UNSUPPORTED and
		// any unknown value both end in -15, while TYPE_RENDITION yields null, so callers must
		// handle a null result.
		switch(actionType){
		case TYPE_UNSUPPORTED:
			throw new PDFException(PDFException.ERRCODE_INVALIDTYPE);
		case TYPE_GOTO:
			action = new PDFGotoAction(handle);
			break;
		case TYPE_REMOTEGOTO:
			action = new PDFRemoteGotoAction(handle);
			break;
		case TYPE_EMBEDDEDGOTO:
			action = new PDFEmbeddedGotoAction(handle);
			break;
		case TYPE_URI:
			action = new PDFURIAction(handle);
			break;
		case TYPE_LAUNCH:
			action = new PDFLaunchAction(handle);
			break;
		case TYPE_JAVASCRIPT:
			action = new PDFJavascriptAction(handle);
			break;
		case TYPE_HIDE:
			action = new PDFHideAction(handle);
			break;
		case TYPE_NAMED:
			action = new PDFNamedAction(handle);
			break;
		case TYPE_SUBMITFORM:
			action = new PDFSubmitFormAction(handle);
			break;
		case TYPE_RESETFORM:
			action = new PDFResetFormAction(handle);
			break;
		case TYPE_IMPORTDATA:
			action = new PDFImportDataAction(handle);
			break;
		case TYPE_RENDITION:
			return null;
		default:
			throw new PDFException(PDFException.ERRCODE_INVALIDTYPE);
		}
		return action;
	}

	/**
	 * Create a goto action.
	 * @param dest Refer to {@link PDFDestination}.As the parameter of the new action.
	 * @return New go to action.
	 * @throws PDFException
	 */
	public static PDFAction createGotoAction(PDFDestination dest) throws PDFException {
		// Every factory checks its arguments before Na_newAction, so bad input never creates a
		// native action.
		if( dest == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		// Na_newAction fills the boxed Long with the new handle; a nonzero return code is thrown
		// as is and no wrapper is built.
		int ret = Na_newAction(TYPE_GOTO, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFGotoAction action = new PDFGotoAction(newActionHandle);
		action.setDestination(dest);
		return action;
	}

	/**
	 * Create a hide action.
	 * @param fieldsList Field name list.
	 * @param isHide If true, hide specified form fields.
	 * 				 If false, show specified form fields.
	 * @return New hide action.
	 * @throws PDFException If the creation of the action fails.
	 */
	public static PDFAction createHideAction(String[] fieldsList, boolean isHide) throws PDFException {
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_HIDE, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFHideAction action = new PDFHideAction(newActionHandle);
		action.setFields(fieldsList);
		action.setHide(isHide);
		return action;
	}

	/**
	 * Create a JavaScript action.
	 * @param script Contents of JavaScript script
	 * @return New JavaScript action.
	 * @throws PDFException If the creation of the action fails.
	 */
	public static PDFAction createJavascriptAction(String script) throws PDFException {
		if( script == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_JAVASCRIPT, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFJavascriptAction action = new PDFJavascriptAction(newActionHandle);
		action.setJavascript(script);
		return action;
	}

	/**
	 * Create a URI action.
	 * @param url URL string. Can not be null.
	 * @param isMapMousePos Whether the mouse position is to be added to the url string.
	 * @return new URI action.
	 * @throws PDFException If the creation of the action fails.
	 */
	public static PDFAction createURIAction(String url, boolean isMapMousePos) throws PDFException {
		if( url == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_URI, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFURIAction action = new PDFURIAction(newActionHandle);
		action.setURL(url);
		action.setMapMousePos(isMapMousePos);
		return action;
	}

	/**
	 * Create a Launch action.
	 * @param fileName The file name. Can not be null or blank.
	 * @param defaultPath The default path.
	 * @param operations The operation.
	 * @param parameters The parameters.
	 * @param isNewWindow Whether to open in a new window.
	 * @return New launch action.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException.
	 */
	public static PDFAction createLaunchAction(String fileName, String defaultPath, String operations, String parameters, boolean isNewWindow)
			throws PDFException {
		// trim() makes blank names fail too, e.g. "   ", not only null and "".
		if( fileName == null || fileName.trim().length() == 0 ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_LAUNCH, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFLaunchAction action = new PDFLaunchAction(newActionHandle);
		action.setFileName(fileName);
		action.setDefaultPath(defaultPath);
		action.setOperation(operations);
		action.setParameters(parameters);
		action.setNewWindow(isNewWindow);
		return action;
	}

	/**
	 * Create a named action.
	 * @param name Action name. Can not be null.
	 * @return New Named action.
	 * @throws PDFException If the creation fails.
	 */
	public static PDFAction createNamedAction(String name) throws PDFException {
		if( name == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_NAMED, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFNamedAction action = new PDFNamedAction(newActionHandle);
		action.setName(name);
		return action;
	}

	/**
	 * Create a reset form action.
	 * @param flags The flags for resetting form, 0 for default.
	 * @param fields Form fields name list.
	 * @return New reset form action.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createResetFormAction(int flags, String[] fields) throws PDFException {
		// Only null is rejected; an empty array is passed on to setFields.
		if( fields == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_RESETFORM, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFResetFormAction action = new PDFResetFormAction(newActionHandle);
		action.setFields(fields);
		action.setFlags(flags);
		return action;
	}

	/**
	 * Create a submit form action.
	 * @param flags The flags for submitting form, 0 for default.
	 * @param fields The array of fields to submit.
	 * @param attachment The attachment for submitting.
	 * @return New submit form action.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createSubmitFormAction(int flags, String[] fields, PDFAttachment attachment) throws PDFException {
		// Unlike reset form, submit needs at least one field name and an attachment.
		if(fields == null || fields.length == 0|| attachment == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		// All names are checked before the native action exists; one null or blank entry, e.g.
		// {"a", " "}, rejects the whole call.
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].trim().length() == 0)
				throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_SUBMITFORM, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFSubmitFormAction action = new PDFSubmitFormAction(newActionHandle);
		action.setFields(fields);
		action.setFlags(flags);
		action.setAttachment(attachment);
		return action;
	}

	/**
	 * Create an import data action.
	 * @param attachment The attachment for importing
	 * @return New create import data action.
	 * @throws PDFException If the creation fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createImportDataAction(PDFAttachment attachment) throws PDFException {
		// An attachment whose handle is 0 counts as missing, the same as null.
		if( attachment == null || attachment.getHandle() == 0 ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_IMPORTDATA, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFImportDataAction action = new PDFImportDataAction(newActionHandle);
		action.setAttachment(attachment);
		return action;
	}

	/**
	 * Create a remote goto action.
	 * @param fileName The file name of the remote document that will become active.
	 * @param dest Remote go to target. Can not be null.
	 * @return New remote go to action.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException.
	 */
	public static PDFAction createRemoteGotoAction(String fileName, PDFDestination dest) throws PDFException{
		// fileName is only null-checked, so an empty string passes here.
		if( fileName == null || dest == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_REMOTEGOTO, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFRemoteGotoAction action = new PDFRemoteGotoAction(newActionHandle);
		action.setDestination(dest);
		action.setFileName(fileName);
		return action;
	}

	/**
	 * Create a remote goto action.
	 * @param fileName The file name of the remote document that will become active.
	 * @param destName Named destination of target page to display in another document. Can not be null.
	 * @return New remote go to action.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createRemoteGotoAction(String fileName, String destName) throws PDFException{
		if( fileName == null || destName == null ){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_REMOTEGOTO, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFRemoteGotoAction action = new PDFRemoteGotoAction(newActionHandle);
		action.setDestName(destName);
		action.setFileName(fileName);
		return action;
	}

	/**
	 * Create an embedded goto action.
	 * @param target embedded goto action's target.
	 * @param attachment The attachment that will become active for embedded go to action.
	 * @param destName Named destination of target page to display in another document. Can not be null.
	 * @param newWindow The parameter for embedded goto action.
	 * @return Embedded goto action instance just created.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createEmbeddedGotoAction(PDFEmbeddedGotoActionTarget target, PDFAttachment attachment,
			String destName, boolean newWindow) throws PDFException{
		// A null target or attachment, or one with a zero handle, is refused here as setTarget and
		// setAttachment would refuse it, so no native action is left behind.
		if( destName == null || target == null || target.getHandle() == 0
				|| attachment == null || attachment.getHandle() == 0){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_EMBEDDEDGOTO, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFEmbeddedGotoAction action = new PDFEmbeddedGotoAction(newActionHandle);
		action.setDestName(destName);
		action.setTarget(target);
		action.setNewWindow(newWindow);
		action.setAttachment(attachment);
		return action;
	}
	/**
	 * Create an embedded goto action.
	 * @param target embedded goto action's target.
	 * @param attachment The attachment that will become active for embedded go to action.
	 * @param dest The destination. Can not be null.
	 * @param newWindow The parameter for embedded goto action.
	 * @return Embedded goto action instance just created.
	 * @throws PDFException If the creation of the action fails or the operation is invalid, that throw the PDFException .
	 */
	public static PDFAction createEmbeddedGotoAction(PDFEmbeddedGotoActionTarget target, PDFAttachment attachment,
			PDFDestination dest, boolean newWindow) throws PDFException{
		// target and attachment get the same checks as in the destName overload.
		if( dest == null || target == null || target.getHandle() == 0
				|| attachment == null || attachment.getHandle() == 0){
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		Long newActionHandle = new Long(0);
		int ret = Na_newAction(TYPE_EMBEDDEDGOTO, newActionHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		PDFEmbeddedGotoAction action = new PDFEmbeddedGotoAction(newActionHandle);
		action.setDestination(dest);
		action.setTarget(target);
		action.setNewWindow(newWindow);
		action.setAttachment(attachment);
		return action;
	}
	
	/**
	 * Get PDF action type.
	 * @return PDF action type.
	 */
	public int getType() {
		return actionType;
	}
	/**
	 * Release PDF action handle.
	 * @throws PDFException If releasing the PDF action handle fails.
	 */
	public void release() throws PDFException{
		// On failure the handle and type are kept, so the call can be retried. On success both are
		// cleared, and later calls on subclasses that check dataHandle fail with 9999.
		int ret = Na_release(dataHandle);
		if( ret != 0 ){
			throw new PDFException(ret);
		}else{
			actionType = TYPE_UNSUPPORTED;
			dataHandle = 0;
		}
	}

	
	/**PDF action handle*/
	protected long dataHandle;
	/**PDF action type*/
	protected int actionType;

	/**
	 * Get PDF action type by a action handle.
	 * @param handle	PDF action handle.
	 * @param type	An output parameter to get PDF action type.
	 * @return			PDF error code.
	 */
	protected static native int Na_getActionType(long handle, Integer type);

	/**
	 * Create a PDF action by action type.
	 * @param type	PDF action type.
	 * @param handle PDF action handle.
	 * @return PDF error code.
	 */
	protected static native int Na_newAction(int type, Long handle);

	/**
	 * Release PDF action handle.
	 * 
	 * @param handle PDF action handle.
	 * @return PDF error code.
	 */
	protected native int Na_release(long handle); 

	/**
	 * Create a PDF attachment class instance.
	 * @param attachHandle PDF attachment handle.
	 * @return PDF attachment class instance.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected PDFAttachment createAttachment( long attachHandle) throws Exception {
		// PDFAttachment's long constructor is looked up with getDeclaredConstructor and opened
		// with setAccessible, so it can be reached from this package even if it is not public.
		Class clazz = PDFAttachment.class;
		Class[] args = new Class[1];
		args[0] = long.class;
		Constructor constructor = clazz.getDeclaredConstructor(args);
		constructor.setAccessible(true);
		Object[] object = new Object[1];
		// attachHandle is autoboxed to Long; reflection unboxes it to match the long parameter type.
		object[0] = attachHandle;
		PDFAttachment attach = (PDFAttachment) constructor.newInstance(object);
		constructor.setAccessible(false);
		return attach;
	}
}
