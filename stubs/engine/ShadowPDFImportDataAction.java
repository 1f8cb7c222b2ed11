/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.action.PDFImportDataAction;

import org.robolectric.annotation.Implements;

@Implements(PDFImportDataAction.class)
public class ShadowPDFImportDataAction extends ShadowPDFAction {
}
