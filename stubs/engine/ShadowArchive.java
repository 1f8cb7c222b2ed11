/*
 * Part of the stand-in for the absent native engine (see README).
 */
package engine;

import com.zaltero.gsdk.archive.Archive;

import org.robolectric.annotation.Implements;

@Implements(Archive.class)
public class ShadowArchive {
}
