package com.zaltero.gsdk.pdf;

/**
 * Base of the options passed to RenderContext.setOption; getType tells which option it is.
 */
public abstract class RenderOption {
	public abstract int getType();
}
