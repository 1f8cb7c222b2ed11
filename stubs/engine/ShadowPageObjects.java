/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.PageObjects;

import org.robolectric.annotation.Implements;

@Implements(PageObjects.class)
public class ShadowPageObjects {
}
