/*
 * Annotation subtype kept as its own class; it adds nothing to Annot.
 */
package com.zaltero.gsdk.pdf.annots;

public class Annot3D extends Annot {
	protected Annot3D(long handle) {
		super(handle);
	}
}
