package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * PDFFormField Class
 */
public class PDFFormField {
	/**
	 * Trigger codes run from 0 to 3. The action methods check a trigger only as a range from
	 * TRIGGER_FORMFIELD_KS to TRIGGER_FORMFIELD_FC, so a new code must stay inside that range or
	 * those bounds must move.
	 */
	public static final int TRIGGER_FORMFIELD_KS = 0;
	public static final int TRIGGER_FORMFIELD_WF = 1;
	public static final int TRIGGER_FORMFIELD_WV = 2;
	public static final int TRIGGER_FORMFIELD_FC = 3;
	/**
	 * General flags use the low bits 1, 2 and 4 and can be combined with one type-specific group
	 * below. For example, a read-only, required, multiline text field is 1 | 2 | 0x0100 = 0x0103
	 * (259).
	 */
	public static final int FLAG_READONLY = 1;
	public static final int FLAG_REQUIRED = 2;
	public static final int FLAG_NOEXPORT = 4;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_PUSHBUTTON = 1;
	public static final int TYPE_CHECKBOX = 2;
	public static final int TYPE_RADIOBUTTON = 3;
	public static final int TYPE_COMBOBOX = 4;
	public static final int TYPE_LISTBOX = 5;
	public static final int TYPE_TEXTFIELD = 6;
	/**
	 * TYPE_UNSPECIFIED has the same value as TYPE_UNKNOWN, so getType cannot tell the two apart.
	 */
	public static final int TYPE_UNSPECIFIED = 0;
	/**
	 * The type-specific flags reuse the same bits. 0x0100 means no-toggle-to-off for buttons,
	 * multiline for text, edit for combo boxes and multi-select for choices, so a flags value only
	 * has meaning together with the field's type.
	 */
	public static final int FLAG_BUTTON_NOTOGGLETOOFF = 0x0100;
	public static final int FLAG_BUTTON_RADIOSINUNISON = 0x0200;
	public static final int FLAG_TEXT_MULTILINE = 0x0100;
	public static final int FLAG_TEXT_PASSWORD = 0x0200;
	public static final int FLAG_TEXT_DONOTSCROLL = 0x0400;
	public static final int FLAG_TEXT_COMB = 0x0800;
	public static final int FLAG_COMBO_EDIT = 0x0100;
	public static final int FLAG_CHOICE_MULTISELECT = 0x0100;
	/**
	 * Alignment values run from 0 to 2, and setAlignment rejects anything outside that range.
	 */
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;

	/**
	 * This object keeps no native handle for the field itself. Every native call finds the field
	 * by mFieldName inside the form's handle, so two instances with the same form and name address
	 * the same field. Until mForm is set to a form with a nonzero handle, every method except
	 * getName and getType throws 9999.
	 */
	private PDFForm mForm = null;
	private String mFieldName = null;
	private int mFieldType = 0;

	/**
	 * Attaches the field to a form after construction. A field built with the public constructor
	 * has no form until this is called.
	 */
	protected void setForm(PDFForm form) {
		mForm = form;
	}

	/**
	 * Fields built here keep mFieldType at 0 (TYPE_UNKNOWN), so getType returns 0 for them
	 * whatever the field's actual kind.
	 */
	protected PDFFormField(PDFForm form, String name) {
		mForm = form;
		mFieldName = name;
	}

	/**
	 * Constructor
	 * 
	 * @param fieldName
	 *            the field name
	 * @param fieldType
	 *            see: TYPE_UNKNOWN to TYPE_TEXTFIELD
	 * @throws PDFException
	 *             Exception will be thrown if: The fieldName is null or empty.
	 *             The fieldType is unsupported.
	 */
	public PDFFormField(String fieldName, int fieldType) throws PDFException {
		// trim() makes a whitespace-only name such as "  " count as empty, matching the check
		// every other method makes on mFieldName.
		if (fieldName == null || fieldName.trim().length() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// The accepted range is 0 to 6, and TYPE_UNKNOWN is allowed.
		if (fieldType < TYPE_UNKNOWN || fieldType > TYPE_TEXTFIELD)
			throw new PDFException(PDFException.ERRCODE_UNSUPPORTED);

		// mForm stays null here, so document operations on this field throw until setForm attaches
		// it.
		mFieldName = fieldName;
		mFieldType = fieldType;
	}

	/**
	 * Get field name.
	 * 
	 * @return A string which identifies field name.
	 */
	public String getName() {
		return mFieldName;
	}

	/**
	 * Get the number of trigger actions for a trigger event.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @return The number of trigger actions for a trigger event.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             The field is not valid. trigger is not a valid field trigger
	 *             event type.
	 */
	public int countActions(int trigger) throws PDFException {
		// Shared guard: a missing or blank name, a missing form or a form with a zero handle all
		// give 9999 before any native call. The order matters because mForm.getHandle() is only
		// reached once mForm is known to be non-null.
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// The native method returns the count through this box, which Java code cannot change, so
		// the native side must write into it. Using new gives a distinct object rather than a
		// possibly shared cached Integer. If the native call yields -14 without writing, -1 is
		// returned.
		Integer count = new Integer(-1);
		int ret = Na_countActions(mForm.getHandle(), mFieldName, trigger, count);
		// -14 is the only nonzero code that does not throw here; the count box is then returned as
		// it stands.
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return count;
	}

	/**
	 * Get the specified trigger action for the form field.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @param index
	 *            The index of action wanted to get. The index is zero-based. So
	 *            the first action is 0, the second action is 1, and so on.
	 * @return A PDFAction object, or null if index is less than zero or the
	 *         action is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             trigger is not a valid field trigger event type.
	 */
	public PDFAction getAction(int trigger, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS || trigger > PDFFormField.TRIGGER_FORMFIELD_FC)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// A negative index returns null without reaching native code. No upper bound is checked
		// here, so an index past the end is left to the native call.
		if (index < 0)
			return null;

		Long actionHandle = new Long(0l);
		int ret = Na_getAction(mForm.getHandle(), mFieldName, trigger, index, actionHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		// -14 means the action is not available and gives null, just as a negative index does.
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;
		PDFAction action = null;
		Class<PDFAction> clazz = PDFAction.class;
		try {
			// PDFAction.getAction(long) is not public, so it is called through reflection
			Method method = clazz.getDeclaredMethod("getAction", Long.TYPE);
			method.setAccessible(true);
			try {
				// The static method is invoked with a null target, and reflection unboxes the Long
				// to the long parameter.
				action = (PDFAction) method.invoke(null, actionHandle);
			} catch (IllegalArgumentException e) {
				// Reflection failures are only printed, so null is returned in those cases as
				// well, indistinguishable from an unavailable action.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// This line is reached after each caught invoke failure too, since those failures are
			// handled inside the inner try.
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return action;
	}

	/**
	 * Get alignment type of the text field.
	 * 
	 * @return Alignment of the text, see: ALIGNMENT_LEFT, ALIGNMENT_CENTER,
	 *         ALIGNMENT_RIGHT.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public int getAlignment() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// The box stays -1 if native code reports -14 without writing, so callers can get -1
		// instead of an ALIGNMENT_ value.
		Integer alignment = new Integer(-1);
		int ret = Na_getAlignment(mForm.getHandle(), mFieldName, alignment);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return alignment;
	}

	/**
	 * Get the flags of form field.
	 * 
	 * @return The flags of form field. see: the FLAG_* constants
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public int getFlags() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer flag = new Integer(0);
		int ret = Na_getFlags(mForm.getHandle(), mFieldName, flag);
		// Unlike most getters, -14 is not tolerated here: any nonzero code throws.
		if (ret != 0)
			throw new PDFException(ret);
		return flag;
	}

	/**
	 * Get type of the form field.
	 * 
	 * @return The the type code of the PDF form field. see: TYPE_UNKNOWN to
	 *         TYPE_TEXTFIELD
	 */
	public int getType() {
		// Returns the value stored in Java at construction. No native lookup is made, so it is not
		// checked against the document.
		return mFieldType;
	}

	/**
	 * Get default value of a form field.
	 * 
	 * @return The default value of form field.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public String getDefaultValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Here the status comes back through the box and the value as the return, the reverse of
		// the setters. On -14 the returned string is passed through unchanged, and it may be null.
		Integer ret = new Integer(0);
		String value = Na_getDefaultValue(mForm.getHandle(), mFieldName, ret);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return value;
	}

	/**
	 * Get the value of a field.
	 * 
	 * @return The value of form field.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public String getValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer ret = new Integer(0);
		String value = Na_getValue(mForm.getHandle(), mFieldName, ret);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return value;
	}

	/**
	 * Get the number of form controls related to a certain field located on a
	 * certain page.
	 * 
	 * @param  page
	 *            PDFPage object at which this field is located.
	 * @return The number of controls for the field.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. page
	 *             is null or not valid. The field is not valid.
	 */
	public int countControls(PDFPage page) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// The page guard runs after the field guard, so an unregistered field reports 9999 even
		// when page is also null.
		if (page == null || page.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// The box starts at 0, so a -14 that leaves it untouched reads as zero controls.
		Integer count = new Integer(0);

		int ret = Na_countControls(mForm.getHandle(), page.getHandle(), mFieldName, count);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);

		return count;
	}

	/**
	 * Get a form control object related to this form field.
	 * 
	 * @param page
	 *            PDFPage object at which this field is located.
	 * @param index
	 *            The index of control wanted to get. The index is zero-based.
	 *            So the first control is 0, the second control is 1, and so on.
	 * @return PDFFormControl object related to this form field, or null if
	 *         index is less than zero or the control is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. page
	 *             is null or not valid. The field is not valid.
	 */
	public PDFFormControl getControl(PDFPage page, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (page == null || page.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		if (index < 0)
			return null;

		Long formControlHandle = new Long(0l);
		int ret = Na_getControl(mForm.getHandle(), page.getHandle(), mFieldName, index,
				formControlHandle);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;

		// The native handle is handed to the owning form to obtain the Java control object.
		return mForm.getFormControlFromMap(formControlHandle);
	}

	protected native int Na_countControls(long formHandle, long pageHandle, String fieldName,
			Integer count);

	protected native int Na_getControl(long formHandle, long pageHandle, String fieldName,
			int index, Long formControl);

	/**
	 * Detach a form control (PDFFormControl object) from the field (the count
	 * of controls of this field will reduce by 1 after successfully removal).
	 * 
	 * @param control
	 *            PDFFormControl object to be removed.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             control is null. control isn't a valid form control object.
	 *             The field is not valid.
	 */
	public void removeControl(PDFFormControl control) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// The field guard comes first, so an unregistered field gives 9999 even for a null
		// control. Any nonzero native code, -14 included, throws.
		if (control == null || control.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_removeControl(mForm.getHandle(), mFieldName, control.getHandle());
		if (ret != 0)
			throw new PDFException(ret);
	}

	protected native int Na_removeControl(long formHandle, String fieldName, long controlHandle);

	/**
	 * Get the default appearance of a button field, text field, choice field or
	 * radio field.
	 * 
	 * @return The default appearance, or null if it is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public DefaultAppearance getDefaultAppearance() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Native code fills in this empty object. It is discarded and null returned on -14.
		DefaultAppearance appearance = new DefaultAppearance();
		int ret = Na_getDefaultAppearance(mForm.getHandle(), mFieldName, appearance);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return null;

		return appearance;
	}

	/**
	 * Get the alternate name for a PDF form field.
	 * 
	 * @return Alternate name of the field. return null means this field
	 *         doesn't have an alternate name.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public String getAlternateName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer ret = new Integer(0);
		String alternateName = Na_getAlternateName(mForm.getHandle(), mFieldName, ret);
		// -14 is checked before the general test, so a missing alternate name gives null instead
		// of an exception. The second test then throws only for other nonzero codes.
		if (ret.intValue() == PDFException.ERRCODE_NOTFOUND)
			return null;
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return alternateName;
	}

	/**
	 * Get the export value name for a PDF form field.
	 * 
	 * @return Export value name of the field. return null means this field
	 *         doesn't have an export value name.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public String getMappingName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer ret = new Integer(0);
		String mappingName = Na_getMappingName(mForm.getHandle(), mFieldName, ret);
		if (ret.intValue() == PDFException.ERRCODE_NOTFOUND)
			return null;
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return mappingName;
	}

	/**
	 * Get maximal length of text field (only take effect on text field).
	 * 
	 * @return Maximal length of characters that user could input into a text
	 *         field, or -1 if it is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public int getMaxLen() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer len = new Integer(-1);
		int ret = Na_getMaxLen(mForm.getHandle(), mFieldName, len);
		// -14 returns -1 directly rather than whatever the box holds.
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return -1;
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return len;
	}

	/**
	 * Get all choice options of a list or combo box form field.
	 * 
	 * @return All ChoiceOption objects of list or combo box form field. return
	 *         null means the form field doesn't have any ChoiceOption object.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public ChoiceOption[] getOptions() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer ret = new Integer(0);
		ChoiceOption[] options = Na_getOptions(mForm.getHandle(), mFieldName, ret);
		if (ret.intValue() == PDFException.ERRCODE_NOTFOUND)
			return null;
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return options;
	}

	/**
	 * Get index of top visible option (only take effect on list box form field,
	 * the index is the same with the index of the ChoiceOption items in the
	 * array returned from getOptions()).
	 * 
	 * @return The index of top visible option of a list box, -1 means there's
	 *         no top visible option (maybe it's not a list box).
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object has not
	 *             been registered into the document. The PDF document hasn't
	 *             been loaded. There is not any bound form in the active page.
	 *             The field is not valid.
	 */
	public int getTopVisibleIndex() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Integer index = new Integer(-1);
		int ret = Na_getTopVisibleIndex(mForm.getHandle(), mFieldName, index);
		// -14 gives -1, the same value used when there is no top visible option.
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return -1;
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		return index;
	}

	/**
	 * Set the specified trigger action for the form field.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @param index
	 *            The index of action wanted to set. The index is zero-based. So
	 *            the first action is 0, the second action is 1, and so on.
	 * @param action
	 *            PDFAction object need to be set.
	 * @return Returns true if operates successfully; false if index is less
	 *         than zero or the operation is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             trigger is not a valid field trigger event type. action is
	 *             null. action is not a valid PDFAction object. The field is
	 *             not valid.
	 */
	public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// An invalid trigger and a null or zero-handle action share code -9. These throw, while a
		// negative index only returns false.
		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS
				|| trigger > PDFFormField.TRIGGER_FORMFIELD_FC || action == null
				|| action.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// This check comes after the argument guard, so a bad trigger with a negative index still
		// throws.
		if (index < 0)
			return false;

		// Only the action's native handle is passed; this field does not store the PDFAction
		// object.
		int ret = Na_setAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Insert an action for the specified field trigger event.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @param index
	 *            The position of action wanted to insert. The index is
	 *            zero-based. So the first action is 0, the second action is 1,
	 *            and so on.
	 * @param action
	 *            The PDFAction object need to be inserted.
	 * @return Returns true if operates successfully; false if index is less
	 *         than zero or the operation is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             trigger is not a valid field trigger event type. action is
	 *             null. action is not a valid PDFAction object. The field is
	 *             not valid.
	 */
	public boolean insertAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS
				|| trigger > PDFFormField.TRIGGER_FORMFIELD_FC || action == null
				|| action.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		if (index < 0)
			return false;

		// Same guards and result mapping as setAction, but the index is a position to insert at
		// rather than one to replace.
		int ret = Na_insertAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Removes a field action following a specified trigger event.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @param index
	 *            The index of action wanted to remove. The index is zero-based.
	 *            So the first action is 0, the second action is 1, and so on.
	 * @return Returns true if operates successfully; false if index is less
	 *         than zero or the operation is not available.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             trigger is not a valid field trigger event type. The field is
	 *             not valid.
	 */
	public boolean removeAction(int trigger, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS
				|| trigger > PDFFormField.TRIGGER_FORMFIELD_FC)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// A negative index returns false without a native call, as in setAction and insertAction.
		if (index < 0)
			return false;

		int ret = Na_removeAction(mForm.getHandle(), mFieldName, trigger, index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Removes All field actions following a specified trigger event.
	 * 
	 * @param trigger
	 *            The field trigger event type. see: TRIGGER_FORMFIELD_KS to
	 *            TRIGGER_FORMFIELD_FC
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             trigger is not a valid field trigger event type. The field is
	 *             not valid.
	 */
	public boolean removeAllActions(int trigger) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (trigger < PDFFormField.TRIGGER_FORMFIELD_KS
				|| trigger > PDFFormField.TRIGGER_FORMFIELD_FC)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// No index is involved here, so -14 is the only way to get false.
		int ret = Na_removeAllActions(mForm.getHandle(), mFieldName, trigger);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Call validate value for an input value. The input value could only accept
	 * by a text field. This method can be used for Text field only.
	 * 
	 * @param value
	 *            The input value.
	 * @return
	 *         <ul>
	 *         <li>Success: true, means validate OK.</li>
	 *         <li>Failed: returns false.</li>
	 *         </ul>
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. value
	 *             is null or empty. The field is not valid. The field is not a
	 *             text field.
	 */
	public boolean validateValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Only length 0 is rejected; unlike the field name, a whitespace-only value passes.
		if (value == null || value.length() == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		Boolean isAvail = new Boolean(false);
		int ret = Na_validateValue(mForm.getHandle(), mFieldName, value, isAvail);
		// Every nonzero code throws, so false is returned only when the native check ran and
		// rejected the value.
		if (ret != 0)
			throw new PDFException(ret);

		return isAvail;
	}

	/**
	 * Format value, validate value and call keystroke action for the value while
	 * only a single keystroke happens. This method can be used for Text field
	 * only .
	 * 
	 * @param event
	 *            The KeyStrokeEvent object.
	 * @return
	 *         <ul>
	 *         <li>Success: true, means commit this change.</li>
	 *         <li>Failed: returns false.</li>
	 *         </ul>
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. event is null or isn't a valid
	 *             KeyStrokeEvent object.
	 */
	public boolean validateKeyStrokeEvent(KeyStrokeEvent event) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// Requires 0 <= start <= end. With currentValue "abc" (length 3), start 1 and end 3 pass
		// while end 4 throws. With currentValue null, only the ordering and sign are checked.
		if (event == null || event.start > event.end || event.start < 0 || event.end < 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		if (event.currentValue != null
				&& (event.start > event.currentValue.length() || event.end > event.currentValue
						.length()))
			throw new PDFException(PDFException.ERRCODE_PARAM);

		Integer ret = new Integer(0);
		Boolean rc = new Boolean(false);
		String value = Na_validateKeyStrokeEvent(mForm.getHandle(), mFieldName, event, rc, ret);
		// The event's currentValue is replaced before the status is checked, so it is overwritten
		// even when the call then throws, and it may become null.
		event.currentValue = value;
		if (ret.intValue() != 0)
			throw new PDFException(ret);

		return rc;
	}

	/**
	 * Calculate the field's value only when ''calculate'' activity is set to
	 * true, otherwise it will do nothing. This method can be used for Text
	 * field only .
	 * 
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public void calculate() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		int ret = Na_calculate(mForm.getHandle(), mFieldName);
		// Any nonzero code throws, -14 included.
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Get the field's value and apply format action. This method can be used
	 * for Text field only .
	 * 
	 * @return <br>
	 *         Returns true if the field need format action.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public boolean format() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		Boolean isFormatted = new Boolean(false);
		// Any nonzero code throws. The box stays false if native code leaves it untouched.
		int ret = Na_format(mForm.getHandle(), mFieldName, isFormatted);
		if (ret != 0)
			throw new PDFException(ret);

		return isFormatted;
	}

	/**
	 * Set alignment of the text field.
	 * 
	 * @param alignment
	 *            The alignment. see: ALIGNMENT_LEFT, ALIGNMENT_CENTER,
	 *            ALIGNMENT_RIGHT.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. alignment is invalid.
	 */
	public boolean setAlignment(int alignment) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// The range check relies on ALIGNMENT_LEFT to ALIGNMENT_RIGHT being contiguous, 0 to 2.
		if (alignment < ALIGNMENT_LEFT || alignment > ALIGNMENT_RIGHT)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_setAlignment(mForm.getHandle(), mFieldName, alignment);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set flags of form field.
	 * 
	 * @param flags
	 *            The flags of form field. see: the FLAG_* constants
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public boolean setFlags(int flags) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// flags are passed unchecked, so bits with no constant here reach native code as given.
		int ret = Na_setFlags(mForm.getHandle(), mFieldName, flags);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set default value for the field
	 * 
	 * @param value
	 *            Specify a string that represents default value of a field.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. value is null.
	 */
	public boolean setDefaultValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// null is rejected, but an empty string is passed on.
		if (value == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_setDefaultValue(mForm.getHandle(), mFieldName, value);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set value for the field.
	 * 
	 * @param value
	 *            Specify a string that represents value of a field.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. value is null.
	 */
	public boolean setValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (value == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_setValue(mForm.getHandle(), mFieldName, value);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set default appearance of a button field, text field, choice field or
	 * radio field.
	 * 
	 * @param appearance
	 *            Specify the default appearance.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page.
	 *             appearance is invalid. font is null. font is not a valid Font
	 *             object. matrix is not a valid matrix. font size is invalid.
	 *             The field is not valid.
	 */
	public boolean setDefaultAppearance(DefaultAppearance appearance) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (appearance == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// flag 1 requires a valid font and font size, flag 4 requires a text matrix
		if ((appearance.flags & 1) == 1
				&& (appearance.fontSize <= 0.0f || appearance.font == null || appearance.font
						.getHandle() == 0))
			throw new PDFException(PDFException.ERRCODE_PARAM);
		if ((appearance.flags & 4) == 4
				&& appearance.textMatrix == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		// The two bit checks are independent. Flags 5 (1 | 4) needs a font, a positive font size
		// and a text matrix, while flags 2 passes neither check here.
		int ret = Na_setDefaultAppearance(mForm.getHandle(), mFieldName, appearance);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set the alternate name for a PDF form field.
	 * 
	 * @param alternateName
	 *            Specify a string that represents name for a field.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. alternate name is null.
	 */
	public boolean setAlternateName(String alternateName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (alternateName == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_setAlternateName(mForm.getHandle(), mFieldName, alternateName);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set the export value name for a PDF form field.
	 * 
	 * @param mappingName
	 *            Specify a string that represents an export value name.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. mapping name is null.
	 */
	public boolean setMappingName(String mappingName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		if (mappingName == null)
			throw new PDFException(PDFException.ERRCODE_PARAM);

		int ret = Na_setMappingName(mForm.getHandle(), mFieldName, mappingName);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set maximal length of text field (only take effect on text field).
	 * 
	 * @param maxlen
	 *            Specify maximal length of text field.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public boolean setMaxLen(int maxlen) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// maxlen goes to native code without a range check; negative values are not filtered here.
		int ret = Na_setMaxLen(mForm.getHandle(), mFieldName, maxlen);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set all options of a list box field or combo box form field.
	 * 
	 * @param options
	 *            Specify all ChoiceOption objects of list or combo box form
	 *            field.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid. options is null or empty, or some
	 *             ChoiceOption objects within options are null.
	 */
	public boolean setOption(ChoiceOption[] options) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// An empty array is rejected as well as null, so this cannot be used to clear all options.
		if (options == null || options.length == 0)
			throw new PDFException(PDFException.ERRCODE_PARAM);
		// Every element is checked before the native call, so native code never receives a null
		// entry from here.
		for (int i = 0; i < options.length; i++) {
			if (options[i] == null)
				throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setOptions(mForm.getHandle(), mFieldName, options);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Set index of top visible option (only take effect on list box form field).
	 * 
	 * @param index
	 *            Specify index of top visible option.
	 * @return Returns true if operates successfully; false otherwise.
	 * @throws PDFException
	 *             Exception will be thrown if: The current field object is not
	 *             registered into the document. The PDF document hasn't been
	 *             loaded. There is not any bound form in the active page. The
	 *             field is not valid.
	 */
	public boolean setTopVisibleIndex(int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null
				|| mForm.getHandle() == 0)
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);

		// A negative index gives false without a native call. No upper bound is checked against
		// the option count.
		if (index < 0)
			return false;

		int ret = Na_setTopVisibleIndex(mForm.getHandle(), mFieldName, index);
		if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND)
			throw new PDFException(ret);
		if (ret == PDFException.ERRCODE_NOTFOUND)
			return false;

		return true;
	}

	/**
	 * Plain data holder passed both ways to native code: getOptions returns an array of these and
	 * setOption sends one. Fields are public and accessed directly.
	 */
	static public class ChoiceOption {
		/**
		 * Specify or get the option value of a choice option.
		 */
		public String optionValue = null;

		/**
		 * Specify or get the option label of a choice option.
		 */
		public String optionLabel = null;

		/**
		 * Specify or get whether selected or not for a choice option (list box
		 * allows multi-selection, so one or more ChoiceOption objects within the
		 * return array have this flag set to true, and combo box only allows
		 * single selection, or there's no selected option within array). A
		 * choice option has this flag set to false by default.
		 */
		public boolean selected = false;

		/**
		 * Specify or get whether this choice option object is default selected
		 * or not. A choice option has this flag set to false by default.
		 */
		public boolean defaultSelected = false;
	}

	/**
	 * Mutable event passed to validateKeyStrokeEvent. start and end are positions in currentValue
	 * and are checked there before the native call; currentValue is then replaced by the native
	 * result.
	 */
	static public class KeyStrokeEvent {
		/** The current change value. */
		public String currentValue = null;

		/** The value in current change. */
		public String inputValue = null;

		/** The start position of current change. */
		public int start = 0;

		/** The end position of current change. */
		public int end = 0;

		/** Tell whether commit this change or not. */
		public boolean willCommit = false;
	}

	/**
	 * These native methods take the form handle and the field name. Out-values come back by
	 * mutation of the boxed arguments, so each call needs a fresh box.
	 */
	protected native int Na_setOptions(long handle, String fieldName, ChoiceOption[] options);

	protected native ChoiceOption[] Na_getOptions(long handle, String fieldName, Integer ret);

	protected native int Na_getDefaultAppearance(long handle, String fieldName,
			DefaultAppearance appearance);

	protected native int Na_setDefaultAppearance(long handle, String fieldName,
			DefaultAppearance appearance);

	protected native int Na_getType(long handle, String fieldName, Integer type);

	protected native int Na_getAlignment(long handle, String fieldName, Integer alignment);

	protected native int Na_setAlignment(long handle, String fieldName, int alignment);

	protected native int Na_getFlags(long handle, String fieldName, Integer flags);

	protected native int Na_setFlags(long handle, String fieldName, int flags);

	protected native String Na_getDefaultValue(long handle, String fieldName, Integer ret);

	protected native int Na_setDefaultValue(long handle, String fieldName, String value);

	protected native String Na_getValue(long handle, String fieldName, Integer ret);

	protected native int Na_setValue(long handle, String fieldName, String value);

	protected native String Na_getAlternateName(long handle, String fieldName, Integer ret);

	protected native int Na_setAlternateName(long handle, String fieldName, String alternateName);

	protected native String Na_getMappingName(long handle, String fieldName, Integer ret);

	protected native int Na_setMappingName(long handle, String fieldName, String mappingName);

	protected native int Na_getMaxLen(long handle, String fieldName, Integer len);

	protected native int Na_setMaxLen(long handle, String fieldName, int maxLen);

	protected native int Na_getTopVisibleIndex(long handle, String fieldName, Integer index);

	protected native int Na_setTopVisibleIndex(long handle, String fieldName, int index);

	protected native int Na_countActions(long handle, String fieldName, int trigger, Integer count);

	protected native int Na_removeAction(long handle, String fieldName, int trigger, int index);

	protected native int Na_removeAllActions(long handle, String fieldName, int trigger);

	protected native int Na_getAction(long handle, String fieldName, int trigger, int index,
			Long actionHandle);

	protected native int Na_setAction(long handle, String fieldName, int trigger, int index,
			long actionHandle);

	protected native int Na_insertAction(long handle, String fieldName, int trigger, int index,
			long actionHandle);

	protected native int Na_validateValue(long handle, String fieldName, String value,
			Boolean isAvail);

	protected native String Na_validateKeyStrokeEvent(long handle, String fieldName,
			KeyStrokeEvent event, Boolean rc, Integer ret);

	protected native int Na_calculate(long handle, String fieldName);

	protected native int Na_format(long handle, String fieldName, Boolean isFormated);
}
