/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.signature.Signature;

import org.robolectric.annotation.Implements;

@Implements(Signature.class)
public class ShadowSignature {
}
