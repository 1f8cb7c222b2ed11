/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.image.Image;

import org.robolectric.annotation.Implements;

@Implements(Image.class)
public class ShadowImage {
}
