/*
 * Annotation subtype kept as its own class; it adds nothing to Annot.
 */
package com.zaltero.gsdk.pdf.annots;

public class Movie extends Annot {
	protected Movie(long handle) {
		super(handle);
	}
}
