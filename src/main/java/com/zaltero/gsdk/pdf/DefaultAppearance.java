package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

/**
 * Default appearance (/DA) of variable text. flags says which members are valid: 1 the font and
 * font size, 2 the text colour, 4 the text matrix.
 */
public class DefaultAppearance {
	public int flags = 0;
	public Font font = null;
	public float fontSize = 0;
	//RGB format:(0x00RRGGBB).
	public long textColor = 0;
	public Matrix textMatrix = null;

	public DefaultAppearance() {
	}
}
