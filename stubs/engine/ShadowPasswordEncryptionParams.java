/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.security.PasswordEncryptionParams;

import org.robolectric.annotation.Implements;

@Implements(PasswordEncryptionParams.class)
public class ShadowPasswordEncryptionParams extends ShadowEncryptionParams {
}
