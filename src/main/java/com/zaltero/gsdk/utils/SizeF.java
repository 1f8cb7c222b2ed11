package com.zaltero.gsdk.utils;

/**
 * A width and a height in points, filled in place by the engine.
 */
public class SizeF {
	private float mWidth = 0;
	private float mHeight = 0;

	public SizeF() {
	}

	public float getWidth() {
		return mWidth;
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setHeight(float height) {
		mHeight = height;
	}
}
