/*
 * Annotation subtype kept as its own class; it adds nothing to Annot.
 */
package com.zaltero.gsdk.pdf.annots;

public class PrinterMark extends Annot {
	protected PrinterMark(long handle) {
		super(handle);
	}
}
