package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Widget;

/**
 * This class represents a form control.For example PushButton, TextField, CheckBox, ComboBox, ListBox, RadioButton.
 */
public class PDFFormControl extends Widget{
    /**
     * Handle of the native control. While it is 0, every method here except getHandle and
     * getWidgetAnnot throws 9999.
     */
    private long   mformControlHandle      = 0L;
    private PDFForm   mForm                  = null;

    protected PDFFormControl(PDFForm form,long handle) {
        // The same handle goes to the Widget superclass and into this class's own field, which
        // getHandle returns.
        super(handle);
        mformControlHandle = handle;
        mForm = form;
    }

    @Override
    public long getHandle() {
        return mformControlHandle;
    }

    /**
     * Get the {@link com.zaltero.gsdk.pdf.annots.Widget widget annot} of the form control.
     */

    public Widget getWidgetAnnot(){
        // Returns this object itself as a Widget. No separate widget object is created.
        return this;
    }

    /**
     * Get the name of the form control.
     *
     * @return The name of the form control.
     * @throws PDFException              Return error information if this method can't be implemented.
     */
    public String getFieldName() throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // The native call returns the name and reports its error code through this holder. The
        // name is used only when the code is 0.
        Integer ret = new Integer(0);
        String fieldName = Na_getFieldName(mformControlHandle, ret);
        if (ret != 0) throw new PDFException(ret);
        return fieldName;
    }

    /**
     * Get export value of the form control.
     *
     * @return The export value of the form control.
     * @throws PDFException             Return error information if this method can't be implemented.
     *                                  No exception is thrown if the form control has no export value.
     */
    public String getExportValue() throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer ret = new Integer(0);
        String exportValue = Na_getExportValue(mformControlHandle, ret);
        // -14 is tolerated, so a control without an export value returns whatever the native call
        // produced instead of throwing.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return exportValue;
    }


    /**
     * Whether the form control is checked.
     *
     * @return True if the form control is checked.
     * @throws PDFException             Return error information if this method can't be implemented.
     */
    public boolean isChecked() throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer ret = new Integer(0);
        boolean isChecked = Na_isChecked(mformControlHandle, ret);
        if (ret != 0) throw new PDFException(ret);
        return isChecked;
    }

    /**
     * Whether the form control is checked by default.
     *
     * @return True if the form control is checked by default.
     * @throws PDFException             Return error information if this method can't be implemented.
     */
    public boolean isDefaultChecked() throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        Integer ret = new Integer(0);
        boolean isDefaultChecked = Na_isDefaultChecked(mformControlHandle, ret);
        if (ret != 0) throw new PDFException(ret);
        return isDefaultChecked;
    }

    /**
     * Set the export value of the form control.
     *
     * @param exportValue The export value of the form control.
     *
     * @throws PDFException             Return error information if this method can't be implemented, or if the export value is null or empty.
     */
    public void setExportValue(String exportValue) throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Values that trim to nothing, e.g. "  ", are rejected with -9.
        if (exportValue == null || exportValue.trim().length() < 1) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setExportValue(mformControlHandle, exportValue);
        if (ret != 0) throw new PDFException(ret);
    }

    /**
     * Set the form control checked status.
     *
     * @param checked Checked or not.
     * @throws PDFException             Return error information if this method can't be implemented.
     */
    public void setChecked(boolean checked) throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        int ret = Na_setChecked(mformControlHandle, checked);
        if (ret != 0) throw new PDFException(ret);
    }

    /**
     * Set the form control defaultChecked status.
     *
     * @param defaultChecked Default check status,checked or not.
     * @throws PDFException             Return error information if this method can't be implemented.
     */
    public void setDefaultChecked(boolean defaultChecked) throws PDFException {
        if (mformControlHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        int ret = Na_setDefaultChecked(mformControlHandle, defaultChecked);
        if (ret != 0) throw new PDFException(ret);
    }

    /**
     * Do form control javascript action for the given trigger.
     *
     * @param trigger  Trigger Action Id, from 0 to 9.
     * @throws PDFException             Return error information if this method can't be implemented, or if the trigger is invalid.
     * @return false if no action was found for the trigger, otherwise true.
     */
    public boolean doJavaScriptAction(int trigger) throws PDFException {
    	if (mformControlHandle == 0) {
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	}
    	// Trigger ids outside 0..9 are rejected before the native call.
    	if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI) {
    		throw new PDFException(PDFException.ERRCODE_PARAM);
    	}
    	
    	int ret = Na_doJavaScriptAction(mformControlHandle, trigger);
    	if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
    		throw new PDFException(ret);
    	}
    	// -14 means the control has no action for this trigger, reported as false. Other non-zero
    	// codes are thrown.
    	if (ret == PDFException.ERRCODE_NOTFOUND) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Get the index in the form of control corresponding to form field.
     *
     * @return 	The index of the filed.
     * @throws PDFException	Return error information if this method can't be implemented.
     */
    public int getIndex() throws PDFException {
    	// Needs both the control handle and the owning form's handle. Once the form's handle is 0,
    	// this throws 9999 even though the control's own handle is set.
    	if (mformControlHandle == 0 || mForm.getHandle() == 0){
    		throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
    	}
    	
        Integer index = new Integer(0);
        // The form resolves the index, so its handle is passed alongside the control's.
        int ret = Na_getIndex(mForm.getHandle(), mformControlHandle, index);
        if (ret != 0){
        	throw new PDFException(ret);
        }
        return index;
    }

    /**
     * Get the name of a form control.
     *
     * @param formControlHandle The form control to be operated.
     * @param ret      The return value of called native method.
     * @return Get the name of a form control.
     */
    protected native String Na_getFieldName(long formControlHandle, Integer ret);

    /**
     * Get export value of a form control.
     *
     * @param formControlHandle The form control to be operated.
     * @param ret      The return value of called native method.
     * @return  export value of a form control.
     */
    protected native String Na_getExportValue(long formControlHandle, Integer ret);


    /**
     * Set the export value of a form control.
     *
     * @param formControlHandle The form control to be set.
     * @param exportValue        The export value to be set to a form control.
     * @return The error code, 0 on success.
     */
    protected native int Na_setExportValue(long formControlHandle, String exportValue);

    /**
     * whether a form control is checked.
     *
     * @param formControlHandle The form control to be calculated.
     * @param ret      The return value of called native method.
     * @return  true if the form control is checked, otherwise false.
     */
    protected native boolean Na_isChecked(long formControlHandle, Integer ret);

    /**
     * Set a form control to be checked or unchecked.
     * @param formControlHandle The form control to be set.
     * @param bChecked     TRUE means the form control will be set to be checked, otherwise the form control will be set to be unchecked.
     * @return The error code, 0 on success.
     */
    protected native int Na_setChecked(long formControlHandle, boolean bChecked);

    /**
     * whether a form control is checked default.
     *
     * @param formControlHandle The form control to be calculated.
     * @param ret      The return value of called native method.
     *
     * @return true if the form control is checked by default, otherwise return false.
     */
    protected native boolean Na_isDefaultChecked(long formControlHandle , Integer ret);

    /**
     * Set a form control to be defaulted checked or unchecked.
     * @param formControlHandle    The form control to be set.
     * @param bDefaultChecked     TRUE means the form control will be set to be defaulted checked, otherwise the form control will be set to be defaulted unchecked.
     * @return The error code, 0 on success.
     */
    protected native int Na_setDefaultChecked(long formControlHandle, boolean bDefaultChecked);
    
    /**
     * Do form control javascript action for the given trigger.
     *
     * @param formControlHandle  Handle of the form control to be operated.
     * @param triggerID  Trigger Action Id.
     * @return The error code, 0 on success.
     */    
    protected native int  Na_doJavaScriptAction(long formControlHandle, int triggerID);
    
    
    /**
     * Get the index in the form of control corresponding to form field.
     *
     * @param formHandle          			The PDFForm to be operated.
     * @param formControlHandle         	The PDFFormControl to be operated.
     * @param index                         Holder for the index.
     * @return The error code, 0 on success.
     */
    protected native int Na_getIndex(long formHandle, long formControlHandle, Integer index);
}
