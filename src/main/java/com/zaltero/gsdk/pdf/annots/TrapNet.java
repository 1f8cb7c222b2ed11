/*
 * Annotation subtype that passes its native handle straight to Annot.
 */
package com.zaltero.gsdk.pdf.annots;

public class TrapNet extends Annot {
	protected TrapNet(long handle) {
		super(handle);
	}
}
