/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;

import org.robolectric.annotation.Implements;

@Implements(ZalteroDRMEncryptionParams.class)
public class ShadowZalteroDRMEncryptionParams extends ShadowEncryptionParams {
}
