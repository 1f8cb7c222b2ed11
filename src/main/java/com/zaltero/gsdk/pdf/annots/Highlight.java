/*
 * Text markup subtype that passes its native handle straight to TextMarkup.
 */
package com.zaltero.gsdk.pdf.annots;

public class Highlight extends TextMarkup {
	protected Highlight(long handle) {
		super(handle);
	}
}
