/*
 * Annotation subtype with no members of its own beyond Annot's.
 */
package com.zaltero.gsdk.pdf.annots;

public class Watermark extends Annot {
	protected Watermark(long handle) {
		super(handle);
	}
}
