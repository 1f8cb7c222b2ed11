/*
 * Annotation subtype that passes its native handle straight to Annot.
 */
package com.zaltero.gsdk.pdf.annots;

public class Popup extends Annot {
	protected Popup(long handle) {
		super(handle);
	}
}
