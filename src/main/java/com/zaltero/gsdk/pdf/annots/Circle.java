/*
 * Circle annotation wrapper for fill color, inner rectangle margins and appearance reset, each
 * call checking mAnnotHandle before reaching native code. Getters tolerate ERRCODE_NOTFOUND as an
 * absent value; setters validate arguments first and throw on any nonzero native status.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class Circle extends Markup {
    protected Circle(long handle) {
        super(handle);
    }
    public long getFillColor() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // ERRCODE_NOTFOUND is not an error here, so with no fill color the method returns the
        // value color holds after the call, which starts at 0, rather than null or an exception.
        Long color = new Long(0);
        int ret = Na_getColor(mAnnotHandle, true, color);
        if (ret != 0 && ret != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret);
        }

        return color.longValue();
    }
    public float[] getInnerRectMargin() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Null on ERRCODE_NOTFOUND, otherwise the four values the native call placed in rect.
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

    public void setFillColor(long color) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // Negative values are rejected, so a color must lie in 0..Long.MAX_VALUE; for example
        // 0xFF0000 passes while -1 fails with ERRCODE_PARAM.
        if (color < 0) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }

        int ret = Na_setColor(mAnnotHandle, true, color);
        if (ret != 0) {
            throw new PDFException(ret);
        }

        return;
    }
    public void setInnerRectMargin(float[] values) throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }
        // Same check as Caret.setInnerRectMargin: exactly four values, none below zero, or
        // ERRCODE_PARAM is thrown before the native call.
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
}
