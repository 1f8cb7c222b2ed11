package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * User interface elements (widgets) that are used to represent the instance data for interactive form fields. these elements record information about the visual
 * appearance of fields and have additional data unique to the fields they represent.
 * <p>
 * This class cannot be directly instantiated.
 */
public class Widget extends Annot {
    /**
     * Protected, so instances come only from subclasses or this package. The handle goes to Annot,
     * and every method here refuses to run while mAnnotHandle is 0.
     */
    protected Widget(long handle) {
        super(handle);
    }

    /**
     * Gets the widget highlighting mode.
     * @return The widget annotation highlighting mode.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setHighLightingMode(int)
     */
    public int getHighlightingMode() throws PDFException {
        // Every public method first rejects a zero handle with 9999, before any argument check, so
        // an argument error is only reported on a live handle.
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A separate boxed instance is the out-parameter for the native call. With status -14 the
        // initial 0 is returned unchanged.
        Integer hlMode = new Integer(0);
        int ret = Na_getHighLightingMode(mAnnotHandle, hlMode);
        // Status -14 is not treated as an error by the readers here; only other nonzero statuses
        // throw.
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return hlMode.intValue();
    }

    /**
     * Sets the widget highlighting mode.
     * @param hlMode The highlighting mode. Allowed data includes: 0 - 4.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getHighlightingMode()
     */
    public void setHighLightingMode(int hlMode) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Only modes 0 to 4 are accepted; 5 or -1 is rejected with -9 before native code is
        // reached.
        if (hlMode > HIGHLIGHTINGMODE_TOGGLE || hlMode < HIGHLIGHTINGMODE_NONE) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setHighLightingMode(mAnnotHandle, hlMode);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Gets the widget annotation's icon fit.
     * @return The icon fit object. <br>
     * NULL - Indicates no icon fit.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setIconFit(AnnotIconFit)
     */
    public AnnotIconFit getIconFit() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The native call fills this object in place. A new object is made on each call, so a
        // caller may keep or edit it without affecting later reads.
        AnnotIconFit iconfit = new AnnotIconFit();
        int ret = Na_getIconFit(mAnnotHandle, iconfit);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        // Status -14 yields null rather than the default-valued object, so null is the only sign
        // that there is no icon fit.
        if (ret == PDFException.ERRCODE_NOTFOUND) return null;

        return iconfit;
    }

    /**
     * Sets the widget annotation's icon fit.
     * @param iconfit The icon fit object.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getIconFit()
     */
    public void setIconFit(AnnotIconFit iconfit) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // A null icon fit is rejected with -9 rather than passed to native code.
        if (iconfit == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setIconFit(mAnnotHandle, iconfit);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Checks if the MK dictionary contains a designated entry.
     * @param mkEntry The identifier of the entry to be checked. Valid range: 0 - 10.
     * @return <code>true</code> means entry exist, while <code>false</code> not.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #removeMKEntry(int)
     */
    public boolean hasMKEntry(int mkEntry) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // MK entry identifiers run from 0 to 10; the color, caption and icon accessors below
        // accept narrower slices of this range.
        if (mkEntry < MKENTRY_ROTATION || mkEntry > MKENTRY_TEXTPOSITION) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // Filled by the native call; with status -14 it stays false, so status -14 and an absent
        // entry both read as false.
        Boolean hasEntry = new Boolean(false);
        int ret = Na_hasMKEntry(mAnnotHandle, mkEntry, hasEntry);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return hasEntry.booleanValue();
    }

    /**
     * Removes a designated entry from the MK dictionary.
     * @param mkEntry The identifier of the entry to be removed. Valid range: 0 - 10.
     * @return <code>true</code> means entry is removed, while <code>false</code> not.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #hasMKEntry(int)
     */
    public boolean removeMKEntry(int mkEntry) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (mkEntry < MKENTRY_ROTATION || mkEntry > MKENTRY_TEXTPOSITION) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_removeMKEntry(mAnnotHandle, mkEntry);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        // Status -14 is returned as false instead of thrown; status 0 is returned as true.
        if (ret == PDFException.ERRCODE_NOTFOUND)
            return false;
        else
            return true;
    }

    /**
     * Gets the widget annotation's rotation.
     * @return The rotation degree, a multiple of 90.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setMKRotation(int)
     */
    public int getMKRotation() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // With status -14 the rotation reads as 0.
        Integer degree = new Integer(0);
        int ret = Na_getMKRotation(mAnnotHandle, degree);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        return degree.intValue();
    }

    /**
     * Sets the widget annotation's rotation.
     * @param degree Rotation degree. It must be an integral multiple of 90.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getMKRotation()
     */
    public void setMKRotation(int degree) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Java's remainder keeps the sign, so -90, 0 and 270 pass while 45 or 100 is rejected;
        // values are not reduced to 0-359 here.
        if ((degree % 90) != 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setMKRotation(mAnnotHandle, degree);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Gets a widget annotation's color of background/border.
     * @param mkEntry The identifier of the entry. This function only supports the entries 1 and 2.
     * @return Color.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setMKColor(int, long)
     */
    public long getMKColor(int mkEntry) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Color accessors accept only entries 1 and 2.
        if (MKENTRY_BORDERCOLOR > mkEntry || mkEntry > MKENTRY_BACKGROUNDCOLOR) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Reads as 0 when the status is -14, which looks the same as a stored color of 0.
        Long color = new Long(0);
        int ret = Na_getMKColor(mAnnotHandle, mkEntry, color);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return color.longValue();
    }

    /**
     * Sets a widget annotation's color of background/border.
     * @param mkEntry The identifier of the entry. This function only supports the entries 1 and 2.
     * @param color Color to be set.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getMKColor(int)
     */
    public void setMKColor(int mkEntry, long color) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (MKENTRY_BORDERCOLOR > mkEntry || mkEntry > MKENTRY_BACKGROUNDCOLOR) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setMKColor(mAnnotHandle, mkEntry, color);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Gets a widget annotation's caption.
     * @param mkEntry The identifier of the entry. This function only supports the entries 3, 4 and 5.
     * @return Text content of the caption.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setMKCaption(int, String)
     */
    public String getMKCaption(int mkEntry) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Captions use entries 3 to 5, icons 6 to 8, colors 1 to 2.
        if (MKENTRY_NORMALCAPTION > mkEntry || mkEntry > MKENTRY_DOWNCAPTION) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        Integer ret = new Integer(0);
        // Here the native call returns the caption and writes its status into ret, unlike the
        // int-returning calls.
        String caption = Na_getMKCaption(mAnnotHandle, mkEntry, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return caption;
    }

    /**
     * Sets a widget annotation's caption.
     * @param mkEntry The identifier of the entry. This function only supports the entries 3, 4 and 5.
     * @param caption The caption to be set.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getMKCaption(int)
     */
    public void setMKCaption(int mkEntry, String caption) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (MKENTRY_NORMALCAPTION > mkEntry || mkEntry > MKENTRY_DOWNCAPTION) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        int ret = Na_setMKCaption(mAnnotHandle, mkEntry, caption);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Gets a specified icon bitmap from the MK dictionary.
     * @param mkEntry The identifier of the entry. This function only supports the entries 6, 7 and 8.
     * @return Bitmap object.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #setMKIconImage(int, Image)
     */
    public Bitmap getMKIconBitmap(int mkEntry) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (MKENTRY_NORMALICON > mkEntry || mkEntry > MKENTRY_DOWNICON) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        Integer ret = new Integer(0);
        // The bitmap comes back as the return value and the status goes into ret; with status -14
        // whatever the call returned is passed on.
        Bitmap bitmap = Na_getMKIconBitmap(mAnnotHandle, mkEntry, ret);

        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        return bitmap;
    }

    /**
     * Sets a widget annotation's icon.
     * @param mkEntry The identifier of the entry. This function only supports the entries 6, 7 and 8.
     * @param image the data image to be set. It can be an android bitmap based image or a handle based image.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getMKIconBitmap(int)
     */
    public void setMKIconImage(int mkEntry, Image image) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // An entry outside 6 to 8 and a null image both give -9.
        if (MKENTRY_NORMALICON > mkEntry || mkEntry > MKENTRY_DOWNICON || image == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = 0;
        // Two native paths: an Android-bitmap image passes its current frame's Bitmap, and any
        // other image passes its native handle. Each path rejects an empty source with -9.
        if (image.isAndroidBitmap()) {
            Bitmap bitmap = image.getCurrentFrameBitmap();
            if (bitmap == null) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
            ret = Na_setMKIconBitmapImage(mAnnotHandle, mkEntry, bitmap);
        } else {
            if (image.getHandle() == 0) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
            ret = Na_setMKIconImage(mAnnotHandle, mkEntry, image.getHandle());
        }

        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Gets the number of actions in the widget's AA dictionary.
     * @param trigger Trigger type. Valid range: 0 - 9.
     * @return Number of actions.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #getAction(int, int)
     * @see #setAction(int, int, PDFAction)
     * @see #removeAction(int, int)
     * @see #removeAllActions(int)
     */
    public int countActions(int trigger) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        Integer count = new Integer(0);
        int ret = Na_countActions(mAnnotHandle, trigger, count);
        // Unlike the other readers, this one throws on any nonzero status, -14 included.
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return count.intValue();
    }

    /**
     * Gets the action in the widget's AA dictionary.
     * @param trigger Trigger type. Valid range: 0 - 9.
     * @param index Index of the action.
     * @return Action object or NULL if not exist.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #countActions(int)
     * @see #setAction(int, int, PDFAction)
     * @see #removeAction(int, int)
     * @see #removeAllActions(int)
     */
    public PDFAction getAction(int trigger, int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // A negative index returns null without a native call; indexes past the end go on to the
        // native call.
        if (index < 0) {
            return null;
        }

        // Out-parameter that the native call fills with the action's handle.
        Long actionDataHandle = new Long(0);
        int ret = Na_getAction(mAnnotHandle, trigger, index, actionDataHandle);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        // With status -14 the handle is not converted and null is returned.
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        // PDFAction.getAction(long) is not public, so it is called through reflection.
        Class<?> clazz = PDFAction.class;
        // Stays null if the lookup or the invocation fails; those failures are only printed, so a
        // caller gets the same null as for status -14.
        PDFAction action = null;
        Method method;
        try {
            // PDFAction.getAction(long) is looked up as a declared static method; invoke gets null
            // as its target, and the Long handle is unboxed to the long parameter.
            method = clazz.getDeclaredMethod("getAction", long.class);
            method.setAccessible(true);

            try {
                action = (PDFAction) method.invoke(null, actionDataHandle);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Accessibility is turned back off after the call; invocation errors are caught in the
            // inner try, so this line runs whenever the lookup succeeded.
            method.setAccessible(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return action;
    }

    /**
     * Sets the action in the widget's AA dictionary.
     * @param trigger Trigger of the action. Valid range: 0 - 9.
     * @param index Index of the action.
     * @param action Action object.
     * @return true means successfull while false not.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #countActions(int)
     * @see #getAction(int, int)
     * @see #removeAction(int, int)
     * @see #removeAllActions(int)
     */
    public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // The action needs a nonzero native handle, since only that handle reaches native code.
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI
                || action == null || action.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        // A negative index returns false without a native call; status -14 below also returns
        // false.
        if (index < 0) {
            return false;
        }

        int ret = Na_setAction(mAnnotHandle, trigger, index, action.getHandle());
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }

        return true;
    }

    /**
     * Inserts an action at a specified position in a trigger.
     * @param trigger Trigger of the action. Valid range: 0 - 9.
     * @param index Index of the action.
     * @param action Action object.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #countActions(int)
     * @see #getAction(int, int)
     * @see #setAction(int, int, PDFAction)
     * @see #removeAction(int, int)
     * @see #removeAllActions(int)
     */
    public void insertAction(int trigger, int index, PDFAction action) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI
                || action == null || action.getHandle() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // The index goes on without the sign check that setAction and removeAction apply, and
        // every nonzero status throws.
        int ret = Na_insertAction(mAnnotHandle, trigger, index, action.getHandle());
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Remove the action from the widget's AA dictionary.
     * @param trigger Trigger of the action. Valid range: 0 - 9.
     * @param index Index of the action.
     * @return <code>true</code> means successfull while <code>false</code> not.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #countActions(int)
     * @see #getAction(int, int)
     * @see #setAction(int, int, PDFAction)
     * @see #removeAllActions(int)
     */
    public boolean removeAction(int trigger, int index) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Negative index: false, with no native call.
        if (index < 0)
            return false;

        int ret = Na_removeAction(mAnnotHandle, trigger, index);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return false;
        }
        return true;
    }

    /**
     * Remove all the actions from the widget's AA dictionary.
     * @param trigger Trigger of the action. Valid range: 0 - 9.
     * @return <code>true</code> means successfull while <code>false</code> not.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     * @see #countActions(int)
     * @see #getAction(int, int)
     * @see #setAction(int, int, PDFAction)
     * @see #removeAction(int, int)
     */
    public boolean removeAllActions(int trigger) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        if (trigger < TRIGGER_ANNOT_CE || trigger > TRIGGER_ANNOT_PI) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        // Status -14 is returned as false; status 0 as true.
        int ret = Na_removeAllActions(mAnnotHandle, trigger);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        if (ret == PDFException.ERRCODE_NOTFOUND)
            return false;
        else
            return true;
    }

    /**
     * Reset appearance.
     * @exception PDFException if an error occurs. Please see {@link PDFException} for the detailed errcode.
     */
    public void resetAppearance() throws PDFException {
        if (0 == mAnnotHandle) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_resetAppearance(mAnnotHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Int-returning natives report a status, 0 on success; getIconFit's call fills the passed
     * AnnotIconFit in place.
     */
    protected native int Na_getIconFit(long annotHandle, AnnotIconFit iconfit);

    protected native int Na_setIconFit(long annotHandle, AnnotIconFit iconfit);

    /**
     * Caption and icon getters return their value directly and report the status through the
     * Integer argument.
     */
    protected native String Na_getMKCaption(long annotHandle, int mkEntry,
            Integer ret);

    protected native int Na_setMKCaption(long annotHandle, int mkEntry,
                                         String caption);

    protected native Bitmap Na_getMKIconBitmap(long annotHandle, int mkEntry, Integer ret);

    protected native int Na_setMKIconBitmapImage(long annotHandle, int mkEntry, Bitmap bitmap);

    protected native int Na_setMKIconImage(long annotHandle, int mkEntry, long imgHandle);

    /**
     * Defines the icon fit flag and the scaling ratio.
     */
    public static class AnnotIconFit {
        /** Indication for SW bit. */
        public static final int FLAG_SCALEWAY = 1;
        /** Indication for S bit. */
        public static final int FLAG_ASPECTRATIO = 2;
        /** Indication for A bit. */
        public static final int FLAG_POSITION = 4;
        /** Indication for FB bit. */
        public static final int FLAG_FITBOUNDS = 8;

        /** Always scale the annotation icon. */
        public static final int SCALEWAY_ALWAYS = 0;
        /** Only when the annotation icon is larger than the annotation's rectangle, it is scaled. */
        public static final int SCALEWAY_BIGGER = 1;
        /** Only when the annotation icon is smaller than the annotation's rectangle, it is scaled. */
        public static final int SCALEWAY_SMALLER = 2;
        /** Never scale the annotation icon. */
        public static final int SCALEWAY_NEVER = 3;

        /** The flags of icon fit. */
        public int flags = 0;
        /** The mode for scaling the icon. */
        public int scaleWay = 0;
        /** This value is true when the icon is scaled in proportion to its original size. */
        public boolean originalRatio = false;
        /** The horizontal position of the icon. */
        public float left = 0;
        /** The vertical position of the icon. */
        public float bottom = 0;
        /** If this value is set to true, the icon completely fills the annotation's rectangle. */
        public boolean fitBounds = false;
    }
}
