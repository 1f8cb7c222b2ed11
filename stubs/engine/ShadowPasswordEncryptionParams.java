/*
 * Part of the stand-in for the absent native engine (see README): a password checked against the
 * standard encryption dictionary of an open document.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.security.PasswordEncryptionParams;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PasswordEncryptionParams.class)
public class ShadowPasswordEncryptionParams extends ShadowEncryptionParams {

    @Implementation
    protected int Na_checkPassword(long libHandle, byte[] password, Integer passwordType) {
        Doc doc = Doc.of(libHandle);
        if (doc == null) {
            return Status.BAD_HANDLE;
        }
        if (Security.type(doc.pd) != PDFDocument.ENCRYPTTYPE_PASSWORD) {
            return PDFException.ERRCODE_INVALIDTYPE;
        }
        try {
            Out.set(passwordType, Security.passwordType(doc.pd, password));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }
}
