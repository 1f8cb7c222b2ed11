/*
 * Part of the stand-in for the absent native engine (see README): the encryption dictionary of an
 * open document, read for EncryptionParams (the handle passed is the document's).
 */
package engine;

import com.zaltero.gsdk.pdf.security.EncryptionParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncryptionParams.class)
public class ShadowEncryptionParams {

    @Implementation
    protected String Na_getEncryptionFilter(long libHandle, Integer retCode) {
        return Security.entry(libHandle, "Filter", retCode);
    }

    @Implementation
    protected String Na_getEncryptionSubFilter(long libHandle, Integer retCode) {
        return Security.entry(libHandle, "SubFilter", retCode);
    }

    @Implementation
    protected String Na_getEncryptionParam(long libHandle, String key, Integer retCode) {
        return Security.entry(libHandle, key, retCode);
    }
}
