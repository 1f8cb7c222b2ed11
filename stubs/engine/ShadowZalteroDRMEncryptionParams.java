/*
 * Part of the stand-in for the absent native engine (see README): the DRM params of an open
 * document, kept in /Params of its encryption dictionary (see HandlerCrypt).
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZalteroDRMEncryptionParams.class)
public class ShadowZalteroDRMEncryptionParams extends ShadowEncryptionParams {

    /** Valid when the params are those the file key was sealed with (the HMAC in /Verifier). */
    @Implementation
    protected int Na_verifyZalteroDRMEncryptionParams(long libHandle, Boolean isValid) {
        PDEncryption enc = drm(libHandle);
        if (enc == null) {
            return Status.BAD_HANDLE;
        }
        try {
            Out.set(isValid, HandlerCrypt.verify(enc));
            return 0;
        } catch (IOException e) {
            return Status.of(e);
        }
    }

    @Implementation
    protected String Na_getZalteroDRMEncryptionParamValue(long libHandle, String key, Integer errCode) {
        PDEncryption enc = drm(libHandle);
        String value = enc == null ? null : HandlerCrypt.drmParams(enc).get(key);
        Out.set(errCode, enc == null ? Status.BAD_HANDLE : value == null ? PDFException.ERRCODE_NOTFOUND : 0);
        return value;
    }

    /** The DRM encryption of the document, or null. */
    private static PDEncryption drm(long docHandle) {
        Doc doc = Doc.of(docHandle);
        return doc != null && doc.pd.isEncrypted() && Security.DRM.equals(doc.pd.getEncryption().getFilter())
                ? doc.pd.getEncryption() : null;
    }
}
