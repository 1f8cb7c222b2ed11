/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.MarkedContent;

import org.robolectric.annotation.Implements;

@Implements(MarkedContent.class)
public class ShadowMarkedContent {
}
