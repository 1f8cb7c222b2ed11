package com.zaltero.gsdk.utils;

/**
 * A width and a height in pixels, filled in place by the engine.
 */
public class Size {
	private int mWidth = 0;
	private int mHeight = 0;

	public Size() {
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
