/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.utils.codec.Base64;

import org.robolectric.annotation.Implements;

@Implements(Base64.class)
public class ShadowBase64 {
}
