/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.image.ImageFile;

import org.robolectric.annotation.Implements;

@Implements(ImageFile.class)
public class ShadowImageFile {
}
