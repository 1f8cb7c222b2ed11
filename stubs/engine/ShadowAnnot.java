/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Annot;

import org.robolectric.annotation.Implements;

@Implements(Annot.class)
public class ShadowAnnot {

    // ---- annotations (issue 5) ----

    // ---- actions of links and widgets (issue 6) ----
}
