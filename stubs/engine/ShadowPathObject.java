/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import org.robolectric.annotation.Implements;

@Implements(PathObject.class)
public class ShadowPathObject extends ShadowPageObject {
}
