/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Widget;

import org.robolectric.annotation.Implements;

@Implements(Widget.class)
public class ShadowWidget extends ShadowAnnot {
}
