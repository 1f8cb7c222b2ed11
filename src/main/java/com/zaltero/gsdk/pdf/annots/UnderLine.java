/*
 * Text markup subtype kept as its own class; it adds nothing to TextMarkup.
 */
package com.zaltero.gsdk.pdf.annots;

public class UnderLine extends TextMarkup {
	protected UnderLine(long handle) {
		super(handle);
	}
}
