/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.ImageObject;

import org.robolectric.annotation.Implements;

@Implements(ImageObject.class)
public class ShadowImageObject extends ShadowPageObject {
}
