/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.psi.PSI;

import org.robolectric.annotation.Implements;

@Implements(PSI.class)
public class ShadowPSI {
}
