/*
 * Text markup subtype that passes its native handle straight to TextMarkup.
 */
package com.zaltero.gsdk.pdf.annots;

public class Squiggly extends TextMarkup {
	protected Squiggly(long handle) {
		super(handle);
	}
}
