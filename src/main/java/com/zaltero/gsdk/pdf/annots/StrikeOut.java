/*
 * Text markup subtype with no members of its own beyond TextMarkup's.
 */
package com.zaltero.gsdk.pdf.annots;

public class StrikeOut extends TextMarkup {
	protected StrikeOut(long handle) {
		super(handle);
	}
}
