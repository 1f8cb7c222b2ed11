/*
 * Caret annotation wrapper that forwards symbol, inner-margin and appearance calls to native code
 * through mAnnotHandle. Every public method first rejects a zero handle with
 * ERRCODE_INVALIDHANDLE, then turns a nonzero native status into a PDFException, except that
 * getters let ERRCODE_NOTFOUND through as a missing value.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

public class Caret extends Markup {
	protected Caret(long handle) {
		super(handle);
	}
	public float[] getInnerRectMargin() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// The margins come back in this four-element array; on ERRCODE_NOTFOUND it is dropped and
		// null is returned instead of four zeros.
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

    public String getSymbol() throws PDFException {
        if (mAnnotHandle == 0) {
            throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
        }

        // The native status comes back through ret; ERRCODE_NOTFOUND is not mapped to null here,
        // so the string from Na_getSymbol is passed on as is.
        Integer ret = new Integer(0);
        String symbol = Na_getSymbol(mAnnotHandle, ret);
        if (ret.intValue() != 0 && ret.intValue() != PDFException.ERRCODE_NOTFOUND) {
            throw new PDFException(ret.intValue());
        }
        return symbol;
    }
	public void setSymbol(String symbol) throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}

		// Null is rejected before any native call; an empty string is not checked and goes to
		// native code.
		if (symbol == null) {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}

		int ret = Na_setSymbol(mAnnotHandle, symbol);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	public void setInnerRectMargin(float[] values) throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// Exactly four values, each zero or more: {1, 2, 0, -0.5} fails at the fourth entry with
		// ERRCODE_PARAM and nothing is written.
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
		return;
	}

	public void resetAppearance() throws PDFException  {
		if (mAnnotHandle == 0) {
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		return;
	}

    protected native String Na_getSymbol(long base, Integer pRet);
    protected native int Na_setSymbol(long base, String cs);

}
