/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.annots.Markup;

import org.robolectric.annotation.Implements;

@Implements(Markup.class)
public class ShadowMarkup extends ShadowAnnot {
}
