package com.zaltero.gsdk;

import android.graphics.RectF;

/**
 * Redraw callback, handed to the engine with PSI.invalidateRect. The engine calls it with the area
 * that a new ink point has made dirty, in the coordinates of the canvas.
 */
public interface IInvalidate {
	public void invalidateRect(RectF rect);
}
