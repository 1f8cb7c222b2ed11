package com.zaltero.gsdk.pdf;

/**
 * Passed to RenderContext.setOption. colorMode takes one of the COLORMODE_ values, and getType
 * returns 0 for this option.
 */
public class RenderColorOption extends RenderOption {
	@Override
	public int getType() {
		return 0;
	}
	
	public static final int COLORMODE_NORMAL = 0;
	public int colorMode = COLORMODE_NORMAL;
	
	//RGB format:(0x00RRGGBB).
	public long foreColor = 0;
	
	//RGB format:(0x00RRGGBB)
	//Used only for colorMode of COLORMODE_TWOCOLOR.
	public long backColor = 0;
	
	public static final int COLORMODE_GRAY = 1;
	public static final int COLORMODE_TWOCOLOR = 2;
}
