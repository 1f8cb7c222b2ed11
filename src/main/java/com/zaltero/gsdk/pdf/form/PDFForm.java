package com.zaltero.gsdk.pdf.form;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * This class represents a form.
 */
public class PDFForm {
    public final static int ALIGNMENT_LEFT = 0;
    public final static int ALIGNMENT_CENTER = 1;
    public final static int ALIGNMENT_RIGHT = 2;
    /**
     * The handle which point to a form
     */
    private long mFormHandle = 0L;
    /**
     * The document associated with the form
     */
    private PDFDocument mDocument = null;
    /**
     * All form fields
     */
    protected HashMap<String, Object> mFormFileds = null;
    /**
     * All form controls
     */
    protected HashMap<Long, Object> mFormControls = null;
    private PDFFormFiller mFormFiller = null;
    
	/**
	 * Read the file mode of a file handler through its non-public getFileMode method.
	 *
	 * @return The file mode, or -1 if it can't be read.
	 */
	private int getFileMode(FileHandler file) {
		// FileHandler does not expose getFileMode publicly, so it is reached by reflection. Every
		// failure is printed and swallowed, so callers never see an exception here, only -1.
		int mode = -1;
		Class<?> clazz = FileHandler.class;
		try {
			Method method = clazz.getDeclaredMethod("getFileMode");
			method.setAccessible(true);
			try {
				mode = (Integer) method.invoke(file);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// This line is reached even when invoke threw, because those exceptions are caught
			// inside. Accessibility is therefore always turned back off once the method was found.
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return mode;
	}
	
    protected PDFForm(PDFDocument doc, long handle) {
        this.mFormHandle = handle;
        this.mDocument = doc;
        // Both caches start empty and fill lazily from lookups.
        mFormFileds = new HashMap<String, Object>();
        mFormControls = new HashMap<Long, Object>();
    }
    
    /**
     * Erase form controls cache.
     */
    private void empty() {
        // Clears only the control cache; cached fields are kept.
        synchronized (mFormControls) {
            if (mFormControls != null && mFormControls.isEmpty() == false) {
                mFormControls.clear();
            }
        }
    }
    
    private static PDFForm getForm(PDFDocument doc, long handle) {
        return new PDFForm(doc, handle);
    }
    
    /**
     * Free the resource.
     *
     */
    private void clear() {
        // The handle is zeroed before the caches are dropped. The public methods that test the
        // handle first then throw 9999 instead of reaching the null maps.
        mFormHandle = 0L;
        synchronized (mFormControls) {
            mFormControls.clear();
            mFormControls = null;
        }
        synchronized (mFormFileds) {
            mFormFileds.clear();
            mFormFileds = null;
        }
    }
    
    /**
     * Get the specified form control from the cache.
     * If the cache holds no form control for the handle, a new one is created and put into the cache.
     * @param formControlHandle	the handle of the form control
     *
     * @return Specified form control.
     */
    protected PDFFormControl getFormControlFromMap(Long formControlHandle) {
        // Lookup and creation happen under one lock. Concurrent callers asking for the same handle
        // therefore share one PDFFormControl instead of each making their own.
        synchronized (mFormControls) {
            PDFFormControl formControl = (PDFFormControl) mFormControls.get(formControlHandle);
            if (formControl != null) {
                return formControl;
            }
            formControl = new PDFFormControl(this, formControlHandle);
            mFormControls.put(formControlHandle, formControl);
            return formControl;
        }
    }
    
    /**
     * 0 once clear has run. PDFFormControl.getIndex tests this before using the form.
     */
    public long getHandle() {
        return mFormHandle;
    }
    
    /**
     * Get the document  associated with the form.
     *
     * @return An instance of <CODE>PDFDocument</CODE>.
     */
    public PDFDocument getDocument() {
        return mDocument;
    }
    
    /**
     * Count for forms.
     *
     * @param filter Field type filter.
     * @throws PDFException              Return error information if this method can't be implemented.
     * @return The count of fields matching the filter.
     */
    public int countFields(String filter) throws PDFException {
        // A zero handle means the form is not, or no longer, bound to a native form, and clear
        // sets it to 0. Most public methods test this first, so 9999 takes precedence over
        // parameter errors such as -9.
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The holder is a fresh object, not the shared cached value autoboxing would give. It is
        // handed to native code to receive the count.
        Integer count = new Integer(0);
        int ret = Na_countFields(mFormHandle, filter, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Unboxed here. The count is whatever the native call left in the holder, and it is used
        // only when the code was 0.
        return count;
    }
    
    /**
     * Get form field.
     *
     * @param filter Field type filter.
     * @param index  Index of form fields based on its type. It starts from 0.
     * @throws PDFException              Return error information if this method can't be implemented.
     * @return null if the index is <0 or no form field is found at the index.
     */
    public PDFFormField getField(String filter, int index) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // A negative index returns null without calling native code.
        if (index < 0) {
            return null;
        }

        Integer fieldType = new Integer(0);
        Integer ret = new Integer(0);
        String fieldName = Na_getField(mFormHandle, filter, index, fieldType, ret);
        // -14 is the one non-zero code turned into a result: no field at this index, giving null.
        // Every other non-zero code is thrown.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        // Fields are cached by name, so repeated calls for the same name return the identical
        // PDFFormField. Only the first lookup creates one and binds it to this form.
        synchronized (mFormFileds) {
            PDFFormField formfield = (PDFFormField) mFormFileds.get(fieldName);
            if (formfield != null) {
                return formfield;
            }
            formfield = new PDFFormField(fieldName, fieldType);
            formfield.setForm(this);
            mFormFileds.put(fieldName, formfield);
            return formfield;
        }
    }

    /**
     * Add a form field to this form in the specified page.
     * @param page      The page to hold the form field, should be a valid page to hold a form field.
     * @param field     The field containing all initial parameters to add the form field.
     * @param rect      The rect of the widget, should be in pdf coordinate of the specified page.
     *
     * @throws PDFException return error information if this method can't be implemented, or if a parameter is invalid.
     * @return The form control of the added field.
     */
    public PDFFormControl addField(PDFPage page, PDFFormField field, RectF rect) throws PDFException {
    	
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // A page whose handle is 0 is rejected with -9, the same as a null argument.
        if (page == null || page.getHandle() == 0 || field == null || rect == null){
        	throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        Long formControlHandle = new Long(0);
        int ret = Na_addField(mFormHandle, page.getHandle(), field.getName(), field.getType(), rect, formControlHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        
        // The field is bound to this form only after the native add succeeded. A failed add leaves
        // it untouched.
        field.setForm(this);
        // The control comes from the handle cache. Later hit tests that find this widget therefore
        // return this same object.
        return getFormControlFromMap(formControlHandle);
    }

    /**
     * Remove a form field from this form.
     * @param field The form field to be removed.
     * @throws PDFException             Return error information if this method can't be implemented, or if the field is null.
     */
    public void removeField(PDFFormField field) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (field == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_removeField(mFormHandle, field.getName());
        if (ret != 0) {
            throw new PDFException(ret);
        }
        synchronized (mFormFileds) {
            mFormFileds.remove(field.getName());
        }
    }

    /**
     * Get control at a specified pos.
     *
     * @param page       The page to get the form control, should be a valid page to contain a form control.
     * @param point     The given pdf pos.
     * @param tolerance  The point error tolerance, allowed in pdf coordinate system unit.
     * @param typeFilter The form control type filter, from 0 to 6.
     * @throws PDFException              Return error information if this method can't be implemented, or if a parameter is invalid.
     *
     * @return Requested Form control. Null means no form control at a specified pos.
     */
    public PDFFormControl getControlAtPos(PDFPage page, PointF point, float tolerance, int typeFilter) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // typeFilter is limited to 0..6, the same range validateFieldName accepts for field types.
        if (page == null || page.getHandle() == 0 || point == null || (typeFilter < PDFFormField.TYPE_UNKNOWN || typeFilter > PDFFormField.TYPE_TEXTFIELD)) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Long formControlHandle = new Long(0);
        int ret = Na_getControlAtPos(mFormHandle, page.getHandle(), point.x, point.y, tolerance, typeFilter, formControlHandle);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        // -14 means no control was found within the tolerance and gives null. Other non-zero codes
        // are thrown.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }
        return getFormControlFromMap(formControlHandle);
    }

    /**
     * Get form control at a specified device pos.
     *
     * @param page         The page to get the form control, should be a valid page to contain a form control.
     * @param matrix       The display matrix, the transform from drawn page to device coordinate system.
     * @param point        The given point in device pos.
     * @param tolerance    The pos error tolerance, allowed in pdf coordinate system unit.
     * @param typeFilter   The form control type filter, from 0 to 6.
     * @throws PDFException              Return error information if this method can't be implemented, or if a parameter is invalid.
     *
     * @return The form control found in the device pos,null means not found.
     */
    public PDFFormControl getControlAtDevicePos(PDFPage page, Matrix matrix,
                                                Point point, float tolerance, int typeFilter) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Same checks as getControlAtPos, plus a non-null display matrix, which relates the device
        // point to the page.
        if (page == null || page.getHandle() == 0 || point == null || matrix == null || (typeFilter < PDFFormField.TYPE_UNKNOWN || typeFilter > PDFFormField.TYPE_TEXTFIELD)) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        Long formControlHandle = new Long(0);
        // Point carries int device pixels, but tolerance stays in PDF units, not pixels.
        int ret = Na_getControlAtDevicePos(mFormHandle, page.getHandle(), matrix, point.x, point.y, tolerance, typeFilter, formControlHandle);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }
        return getFormControlFromMap(formControlHandle);
    }

    /**
     * Get default appearance.
     *
     * @throws PDFException              Return error information if this method can't be implemented.
     * @return Default appearance information for form.
     */
    public DefaultAppearance getDefaultAppearance() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        DefaultAppearance appearance = new DefaultAppearance();
        int ret = Na_getDefaultAppearance(mFormHandle, appearance);
        if (ret != 0) throw new PDFException(ret);
        return appearance;
    }

    /**
     * Get text alignment for form.
     *
     * @throws PDFException              if the method can't be implemented.
     * @return The special text alignment.
     *         Valid value:
     *            {@link #ALIGNMENT_LEFT }
     *            {@link #ALIGNMENT_RIGHT }
     *            {@link #ALIGNMENT_CENTER }
     */
    public int getAlignment() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer alignment = new Integer(0);
        int ret = Na_getAlignment(mFormHandle, alignment);
        if (ret != 0) throw new PDFException(ret);
        return alignment;
    }

    /**
     * Whether need to rebuild the appearances of a form.
     *
     * @throws PDFException              Return error information if this method can't be implemented.
     * @return true if the appearances need to be rebuilt, otherwise false.
     */
    public boolean needConstructAppearances() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer ret = new Integer(0);
        // The error code comes back through the holder and the flag through the return value. The
        // flag is used only when the code is 0.
        boolean flag = Na_needConstructAppearances(mFormHandle, ret);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return flag;
    }

    /**
     * To validate name of a field for a form, to see whether it has been used by other form.
     *
     * @param fieldName  The name of a field to validate.
     * @param fieldType  The type of the field, from 0 to 6.
     *
     * @throws PDFException              Return error information if this method can't be implemented, or if a parameter is invalid.
     *
     * @return   True if the validation passables, false means the name has been used already.
     */
    public boolean validateFieldName( String fieldName, int fieldType) throws PDFException    {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Names that are empty after trimming, e.g. "   ", are rejected before the native call.
        if (fieldName == null || fieldName.trim().length() == 0 || fieldType < PDFFormField.TYPE_UNKNOWN || fieldType > PDFFormField.TYPE_TEXTFIELD) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        Integer ret = new Integer(0);
        boolean valid = Na_validateFieldName(mFormHandle, fieldName, fieldType, ret);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return valid;
    }

    /**
     * Get the calculation order of form fields.
     *
     * @throws PDFException              Return error information if this method can't be implemented.
     * @return An array of string to receive the names of all the calculated form fields.
     */
    public String[] getFieldsInCalculationOrder() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer ret = new Integer(0);
        // The names come back as the return value and the error code through the holder. The array
        // is returned only when the code is 0.
        String order[] = Na_getFieldsInCalculationOrder(mFormHandle, ret);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return order;
    }

    /**
     * Reset form fields in a form.
     *
     * @param fieldNames  An array of string to specify the names of the fields.
     * @param bInclude    Indicatives whether the listed fields are to be included in or excluded from the reset.
     *                    true means include.
     *
     * @throws PDFException              if the action can't be implemented.
     */
    public void reset(String[] fieldNames, boolean bInclude) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // fieldNames goes through unchecked, so null or an empty array reaches the native reset as
        // given.
        int ret = Na_reset(mFormHandle, fieldNames, bInclude);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set a default appearance for form controls.
     * @param appearance The default appearance information to be set to a form.
     *
     * @throws PDFException             Return error information if this method can't be implemented, or if the appearance is invalid.
     */
    public void setDefaultAppearance(DefaultAppearance appearance) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (appearance == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // When the font flag is set, a valid font and a positive font size are required.
        if ((appearance.flags & 1) == 1) {
            // Only bit 0 of flags matters here. Flags 1 or 3 run these checks; flags 0 or 2 skip
            // them whatever the font fields hold.
            if (appearance.fontSize <= 0 || appearance.font == null || appearance.font.getHandle() == 0) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
        }
        int ret = Na_setDefaultAppearance(mFormHandle, appearance);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set text alignment for form.
     *
     * @param alignment The text alignment.
     *                  {@link #ALIGNMENT_LEFT }
     *                  {@link #ALIGNMENT_RIGHT }
     *                  {@link #ALIGNMENT_CENTER }
     *
     * @throws PDFException              Return error information if this method can't be implemented, or if the alignment is invalid.
     */
    public void setAlignment(int alignment) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Valid values are exactly the three ALIGNMENT constants, 0 to 2.
        if (alignment < ALIGNMENT_LEFT || alignment > ALIGNMENT_RIGHT) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setAlignment(mFormHandle, alignment);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set flag for whether need to rebuild the appearances of a form.
     *
     * @param needConstruct If need to rebuild the appearances of the form.
     *                      true means need.
     * @throws PDFException             if the method can't be implemented.
     */
    public void setConstructAppearancesFlag(boolean needConstruct) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        int ret = Na_setConstructAppearances(mFormHandle, needConstruct);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Rename a field for a form.
     *
     * @param fieldName    The name of form field to be renamed.
     * @param newFieldName The new name of form field.
     *
     * @throws PDFException              Return error information if this method can't be implemented, or if fieldName or newFieldName is null or empty.
     * @return true if the method success, false if the field is not found.
     */
    public boolean renameField(String fieldName, String newFieldName) throws PDFException{
        if (mFormHandle == 0){
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (fieldName == null || fieldName.trim().length() == 0 ||
                newFieldName == null || newFieldName.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_renameField(mFormHandle, fieldName, newFieldName);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        // -14 means no field has the old name and yields false. The cache is then left as it was.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }
        // The cached entry of the old name is dropped, so getField by the new name builds a field
        // that addresses the new name.
        synchronized (mFormFileds) {
            mFormFileds.remove(fieldName);
        }
        return true;
    }

    /**
     * Set the calculation order of form fields.
     *
     * @param fieldNames The names of a form field to be set the calculation order.
     *
     * @throws PDFException              Return error information if this method can't be implemented, or if fieldNames is null or empty.
     *
     * @return true if set the calculation order of form fields successfully, otherwise false.
     */
    public boolean setFieldsInCalculationOrder(String[] fieldNames) throws PDFException{

        if (mFormHandle == 0){
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // An empty array is refused with -9 rather than passed on.
        if (fieldNames == null || fieldNames.length <=0){
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setFieldsInCalculationOrder(mFormHandle, fieldNames);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        // -14 is reported as false instead of an exception.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }
        return true;
    }

    /**
     * Begin form fill environment.
     *
     * @throws PDFException              Return error information if this method can't be implemented.
     *
     * @return PDFFormFiller object.
     */
    public PDFFormFiller beginFormFiller() throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // At most one filler per form. Once created, it is returned on every later call until
        // endFormFiller, without another native begin.
        if (mFormFiller != null){
            return mFormFiller;
        }
        Long formFillerHandle = new Long(0);
        int ret = Na_beginFormFiller(mFormHandle, formFillerHandle);
        if (ret != 0) throw new PDFException(ret);
        // The filler is cached only after a successful native begin. After a failure, the next
        // call tries again.
        mFormFiller = new PDFFormFiller(this, formFillerHandle);
        return mFormFiller;
    }

    /**
     *  End the form fill environment.
     *
     * @throws PDFException             Return error information if this method can't be implemented, or if the form fill environment has not been started.
     */
    public void endFormFiller() throws PDFException {
        // This method does not test the form handle; it accepts only a started filler with a
        // non-zero handle. The native end takes the filler's handle, not the form's.
        if (mFormFiller == null || mFormFiller.getHandle() == 0){
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_endFormFiller(mFormFiller.getHandle());
        if (ret != 0){
            throw new PDFException(ret);
        }
        mFormFiller = null;
    }

    /**
     * Export form fields data to an FDF file.
     * @param fdfFile    The destination FDF file, which must not be opened in mode 1.
     *
     * @throws PDFException              Return error information if this method can't be implemented, if the file is invalid, or if the file mode is wrong.
     */
    public void exportToFDF(FileHandler fdfFile) throws PDFException{
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (fdfFile == null || fdfFile.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // getFileMode yields -1 when the reflective read fails. Since -1 is not 1, export still
        // goes ahead in that case, while the import methods reject it with -1.
        if (getFileMode(fdfFile) == FileHandler.FILEMODE_READONLY){
        	throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        int ret = Na_exportToFDF(mFormHandle, fdfFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Import form field data from an FDF file.
     *
     * @param fdfFile The source FDF file, which must be opened in mode 1.
     *
     * @throws PDFException Return error information if this method can't be implemented, if the file is invalid, or if the file mode is wrong.
     */
    public void importFromFDF(FileHandler fdfFile) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (fdfFile == null || fdfFile.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Import needs mode 1. A -1 from a failed reflective read also lands here and is rejected.
        if (getFileMode(fdfFile) != FileHandler.FILEMODE_READONLY){
        	throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        int ret = Na_importFromFDF(mFormHandle, fdfFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Export form fields data to an XML file.
     *
     * @param xmlFile   The destination XML file, which must not be opened in mode 1.
     *
     * @throws PDFException Return error information if this method can't be implemented, if the file is invalid, or if the file mode is wrong.
     */
    public void exportToXML(FileHandler xmlFile) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (xmlFile == null || xmlFile.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        if (getFileMode(xmlFile) == FileHandler.FILEMODE_READONLY){
        	throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        int ret = Na_exportToXML(mFormHandle, xmlFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Import form field data from an XML file.
     *
     * @param xmlFile The source XML file, which must be opened in mode 1.
     *
     * @throws PDFException Return error information if this method can't be implemented, if the file is invalid, or if the file mode is wrong.
     */
    public void importFromXML(FileHandler xmlFile) throws PDFException {
        if (mFormHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (xmlFile == null || xmlFile.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        if (getFileMode(xmlFile) != FileHandler.FILEMODE_READONLY){
        	throw new PDFException(PDFException.ERRCODE_ERROR);
        }
        int ret = Na_importFromXML(mFormHandle, xmlFile.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Set the            FormControl to the global HashMap, if HashMap have not the FormControl, put the FormControl into the HashMap,
     *                    if HashMap have the FormControl, remove the old one, and put the new FormControl into the HashMap.
     * @param formControl The new FormControl.
     */
    private void setFormControl(PDFFormControl formControl) {
        // Any instance cached under the same handle is replaced, so later lookups return this
        // object.
        Long key = new Long(formControl.getHandle());
        synchronized (mFormControls) {
            mFormControls.remove(key);
            mFormControls.put(key, formControl);
        }
    }

    /**
     * Set FormField to the global HashMap, if HashMap have not the FormField, put the FormField into the HashMap, if HashMap have the FormField, remove the old one, and put the new FormField into HashMap.
     *
     * @param field The new FormField.
     */
    private void setFormField(PDFFormField field) {
        // Any instance cached under the same name is replaced, so getField then returns this
        // object.
        String key = field.getName();
        synchronized (mFormFileds) {
            mFormFileds.remove(key);
            mFormFileds.put(key, field);
        }
    }
    
    /**
     * Set {@link #mFormFiller FormFiller}.
     *
     * @param formFiller The new FormFiller.
     */
    private void setFormFiller(PDFFormFiller formFiller) {
        // Replaces the object beginFormFiller returns, without any native begin or end.
        mFormFiller = formFiller;
    }
    
    /**
     * Get default appearance.
     *
     * @param formHandle     The handle of the form.
     * @param appearance the output, default appearance information.
     * @return The error code, 0 on success.
     */
    protected native int Na_getDefaultAppearance(long formHandle, DefaultAppearance appearance);

    /**
     * Set a default appearance for form.
     *
     * @param formHandle       The handle of this form.
     * @param appearance   The default appearance information to be set to a form.
     * @return The error code, 0 on success.
     */
    protected native int Na_setDefaultAppearance(long formHandle, DefaultAppearance appearance);

    /**
     * Get a form control  at a device position.
     *
     * @param formHandle        The handle of the form.
     * @param pageHandle        The handle of the page to find the form control.
     * @param displayMatrix      The display matrix, the transform from drawn page to device coordinate system.
     * @param deviceX     The x position in device coordinate system.
     * @param deviceY     The y position in device coordinate system.
     * @param tolerance   Distance from the device point to the actual point.
     * @param typeFilter  The form control type to filter.
     * @param formControlHandle  Holder for the handle of the found form control.
     * @return The error code, 0 on success.
     */
    protected native int Na_getControlAtDevicePos(long formHandle, long pageHandle,
                                                  Matrix displayMatrix, int deviceX, int deviceY,
                                                  float tolerance, int typeFilter, Long formControlHandle);

    /**
     * Get a form control  at a position.
     *
     * @param formHandle        The handle of the form.
     * @param pageHandle        The handle of the page to find the form control.
     * @param x              The x position.
     * @param y              The y position.
     * @param tolerance      Distance from the point to the actual point.
     * @param typeFilter     The form control type to filter.
     * @param formControlHandle  Holder for the handle of the found form control.
     * @return The error code, 0 on success.
     */
    protected native int Na_getControlAtPos(long formHandle, long pageHandle,
                                            float x, float y, float tolerance, int typeFilter, Long formControlHandle);

    /**
     * Count fields for a form.
     *
     * @param formHandle       The handle of the form.
     * @param filter        The type of field to be searched.
     * @param count         The count of form fields.
     * @return The error code, 0 on success.
     */
    protected native int Na_countFields(long formHandle, String filter, Integer count);

    /**
     * Get a form field by its index.
     *
     * @param formHandle       The handle of the form.
     * @param filter        The type of form field to be searched,
     * @param index         The index of form field.
     * @param fieldType     Holder for the type of the field.
     * @param ret  The return value of called native method.
     * @return The name of the form field.
     */
    protected native String Na_getField(long formHandle, String filter, int index, Integer fieldType, Integer ret);

    /**
     * Add a form field to this form in the specified page.
     *
     * @param formHandle        The handle of the form.
     * @param pageHandle        The handle of the page to hold the form field.
     * @param fieldName             The name of the form field
     * @param fieldType         The type of the form field to be added.
     * @param rect              The rect of the widget, pdf coordinate.
     * @param formControlHandle Holder for the handle of the corresponding form control.
     * @return The error code, 0 on success.
     */
    protected native int Na_addField(long formHandle, long pageHandle, String fieldName, int fieldType, RectF rect, Long formControlHandle);

    /**
     * Remove a form field from this form.
     *
     * @param formHandle         The handle of the form.
     * @param fieldName    The name of the form field to be removed.
     * @return The error code, 0 on success.
     */
    protected native int Na_removeField(long formHandle, String fieldName);

    protected native int Na_renameField(long formHandle, String fieldName, String newFieldName);

    /**
     * Get text alignment for a form.
     *
     * @param formHandle      The handle of the form.
     * @param alignment               Holder for text alignment.
     * @return The error code, 0 on success.
     */
    protected native int Na_getAlignment(long formHandle, Integer alignment);

    /**
     * Set text alignment for a form.
     *
     * @param formHandle   The handle of the form.
     * @param alignment           Text alignment to be set to a form.
     * @return The error code, 0 on success.
     */
    protected native int Na_setAlignment(long formHandle, int alignment);

    /**
     * whether need to rebuild the appearances of a form.
     *
     * @param formHandle   The handle of this form.
     * @param ret      The return value of called native method.
     * @return  true if the appearances need to be rebuilt, otherwise false.
     */

    protected native boolean Na_needConstructAppearances(long formHandle, Integer ret);

    /**
     * Set if need to rebuild the appearances of a form.
     *
     * @param formHandle      The handle of this form.
     * @param bNCA         TRUE if need to rebuild the appearances of a form, otherwise FALSE.
     * @return The error code, 0 on success.
     */

    protected native int Na_setConstructAppearances(long formHandle, boolean bNCA);

    /**
     * To validate name of a field for a form, to see whether it has been used by other form.
     * @param formHandle       The handle of the form.
     * @param fieldName    The name to validate.
     * @param fieldType    The type of the field.
     * @param result       The return value of called native method.
     * @return   true if the validation passes, otherwise false.
     */
    protected native boolean Na_validateFieldName( long formHandle, String fieldName, int fieldType, Integer result );

    /**
     * Get the calculation order of form fields.
     *
     * @param formHandle The handle of the form.
     * @param ret  The return value of called native method.
     * @return  The names of the calculated form fields.
     */

    protected native String[] Na_getFieldsInCalculationOrder(long formHandle, Integer ret);

    /**
     * Set the calculation order of form fields.
     *
     * @param formHandle      The handle of form to be operated.
     * @param fieldNames The names of a form field to be set the calculation order.
     * @return The error code, 0 on success.
     */
    protected native int Na_setFieldsInCalculationOrder(long formHandle, String fieldNames[]);

    /**
     * Reset the form fields in the form.
     *
     * @param formHandle     The handle of form to be operated.
     * @param filters   The names to filter which we want to reset.
     * @param include      Indicative whether the listed fields are to be included in or excluded from the reset.
     * @return The error code, 0 on success.
     */
    protected native int Na_reset(long formHandle, String[] filters, boolean include);

    /**
     * Begin form fill environment.
     *
     * @param formHandle     The handle of the form.
     * @param formFillerHandler  Holder for the handle of the form filler.
     * @return The error code, 0 on success.
     */
    protected native int Na_beginFormFiller(long formHandle, Long formFillerHandler);

    /**
     *  End the form fill environment.
     *
     * @param formHandle               The handle of form fill environment object to be ended.
     * @return The error code, 0 on success.
     */
    protected native int Na_endFormFiller(long formHandle);

    /**
     * Export form fields data to an FDF file.
     *
     * @param formHandle       The handle of form to be operated.
     * @param fdfFileHandle    The destination FDF file.
     * @return The error code, 0 on success.
     */
    protected native int Na_exportToFDF(long formHandle, long fdfFileHandle);

    /**
     * Import form field data from an FDF file.
     *
     * @param formHandle          The handle of form to be operated.
     * @param fdfFileHandle           The source FDF file.
     * @return The error code, 0 on success.
     */
    protected native int Na_importFromFDF(long formHandle, long fdfFileHandle);

    /**
     * Export form fields data to an XML file.
     *
     * @param formHandle       The handle of form to be operated.
     * @param xmlFileHandle           The destination XML file.
     * @return The error code, 0 on success.
     */
    protected native int Na_exportToXML(long formHandle, long xmlFileHandle);

    /**
     * Import form field data from an XML file.
     *
     * @param formHandle       The handle of form to be operated.
     * @param xmlFileHandle         The source XML file.
     * @return The error code, 0 on success.
     */
    protected native int Na_importFromXML(long formHandle, long xmlFileHandle);
}
