/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.security.EncryptionParams;

import org.robolectric.annotation.Implements;

@Implements(EncryptionParams.class)
public class ShadowEncryptionParams {
}
