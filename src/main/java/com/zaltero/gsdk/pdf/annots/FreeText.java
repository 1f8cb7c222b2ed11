/*
 * Free text annotation wrapper for fill color, text alignment, callout line points, line ending
 * styles, inner margins, default appearance and appearance reset. Each getter checks mAnnotHandle,
 * calls its native counterpart and maps ERRCODE_NOTFOUND to a missing value (null, -1, or the
 * starting value), and each setter validates its argument and then throws on any nonzero native
 * status. Default appearance is read by having the native getter fill a new DefaultAppearance and
 * written by handing one over.
 */
package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;

public class FreeText extends Markup {
    protected FreeText(long handle) {
        super(handle);
    }

    public long getFillColor() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // As in Circle.getFillColor, a missing fill color is not an error: the value color holds
        // after the call, starting at 0, is returned.
        Long color = new Long(0);
        int ret = Na_getColor(mAnnotHandle, true, color);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        return color.longValue();
    }
    public int getAlignment() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // On ERRCODE_NOTFOUND the result is forced to -1, outside the 0 to 2 range setAlignment
        // accepts, so callers can tell a missing alignment from a stored one.
        Integer alignment = new Integer(0);
        int ret = Na_getAlignment(mAnnotHandle, alignment);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        if (ret == PDFException.ERRCODE_NOTFOUND) {
            alignment = -1;
        }

        return alignment;
    }
    public PointF[] getCalloutLinePoints() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Points and status arrive separately; ERRCODE_NOTFOUND is tolerated and the array from
        // the native call is returned unchanged, with no null substitution.
        Integer ret = new Integer(0);
        PointF[] points = Na_getCalloutLinePoints(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret.intValue());
        }

        return points;
    }
    public float[] getInnerRectMargin() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null on ERRCODE_NOTFOUND, otherwise the four margins the native call placed in rect.
        float rect[] = new float[4];
        int ret = Na_getInnerRectMargin(mAnnotHandle, rect);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        return rect;
    }
    public String[] getLineEndingStyles() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null on ERRCODE_NOTFOUND; otherwise the array from Na_getLineEndingStyles, whose length
        // is not checked here.
        Integer ret = new Integer(0);
        String[] style = Na_getLineEndingStyles(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret.intValue());
        }
        if (ret.intValue() == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }

        return style;
    }
    public void setLineEndingStyle(String startingStyle, String endingStyle) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Both styles must be non-null and hold some non-whitespace: "  " fails with
        // ERRCODE_PARAM, while " A " passes and is sent untrimmed.
        if (startingStyle == null || startingStyle.trim().length() == 0 || endingStyle == null || endingStyle.trim().length() == 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return;
    }
    public DefaultAppearance getDefaultAppearance() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // A new DefaultAppearance is passed to the native getter and returned after it, so its
        // contents come from that call; on ERRCODE_NOTFOUND it is discarded and null is returned.
        DefaultAppearance defaultAppearance = new DefaultAppearance();
        int ret = Na_getDefaultAppearance(mAnnotHandle, defaultAppearance);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }
        if (ret == PDFException.ERRCODE_NOTFOUND) {
            return null;
        }
        return defaultAppearance;
    }
    public void setDefaultAppearance(DefaultAppearance defaultAppearance) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only null is checked; the fields of defaultAppearance are not validated before the
        // native call.
        if (defaultAppearance == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setDefaultAppearance(mAnnotHandle, defaultAppearance);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return;
    }


    public void setFillColor(long color) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Same rule as Circle.setFillColor: negative values such as -1 fail with ERRCODE_PARAM.
        if (color < 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setColor(mAnnotHandle, true, color);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return;
    }
    public void setAlignment(int alignment) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Only 0, 1 and 2 are accepted; 3 or -1 fail with ERRCODE_PARAM, so the -1 that
        // getAlignment returns for a missing value can never be stored.
        if (alignment < 0 || alignment > 2) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setAlignment(mAnnotHandle, alignment);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return;
    }
    public void setCalloutLinePoints(PointF pt1, PointF pt2, PointF pt3) throws PDFException {
        // Here the arguments are checked before the handle, so null points on a zero-handle
        // annotation raise ERRCODE_PARAM rather than ERRCODE_INVALIDHANDLE.
        if (pt1 == null || pt2 == null || pt3 == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        int ret = Na_setCalloutLinePoints(mAnnotHandle, pt1, pt2, pt3);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }
    public void setInnerRectMargin(float[] values) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Exactly four non-negative values are required: {0, 0, 0, 0} passes, while a
        // three-element array fails with ERRCODE_PARAM.
        if (values == null || values.length != 4) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0.0) {
                throw new PDFException(PDFException.ERRCODE_PARAM);
            }
        }

        int ret = Na_setInnerRectMargin(mAnnotHandle, values);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }
    public void resetAppearance() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        int ret = Na_resetAppearance(mAnnotHandle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
    }

    /**
     * Native bridges for free text: the int return carries the status, except where an Integer
     * argument carries it alongside a returned array.
     */
    protected native int Na_getAlignment(long base, Integer pRet);
    protected native int Na_setAlignment(long base, int alignment);
    protected native PointF[] Na_getCalloutLinePoints(long base, Integer pRet);
    protected native int Na_getDefaultAppearance(long base, DefaultAppearance defaultAppearance);
    protected native int Na_setDefaultAppearance(long base, DefaultAppearance defaultAppearance);
    protected native int Na_setCalloutLinePoints(long base, PointF p1, PointF p2, PointF p3);
}
