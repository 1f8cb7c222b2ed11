/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.pdf.pageobjects.PageObject;

import org.robolectric.annotation.Implements;

@Implements(PageObject.class)
public class ShadowPageObject {
}
