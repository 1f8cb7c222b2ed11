/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.objects.Dictionary;

import org.robolectric.annotation.Implements;

@Implements(Dictionary.class)
public class ShadowDictionary extends ShadowPDFObject {
}
