/*
 * Annotation subtype with no members of its own beyond Annot's.
 */
package com.zaltero.gsdk.pdf.annots;

public class PSInk extends Annot {
	protected PSInk(long handle) {
		super(handle);
	}
}
