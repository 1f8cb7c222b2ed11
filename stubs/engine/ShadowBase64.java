/*
 * Part of the stand-in for the absent native engine (see README): Base64 through java.util.Base64.
 * Decoding skips white space (line breaks of MIME-style text); any other character outside the
 * alphabet, or a wrong length, is ERRCODE_FORMAT.
 */
package engine;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.codec.Base64;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Base64.class)
public class ShadowBase64 {

    @Implementation
    protected static byte[] Na_encodeFromBuffer(byte[] data, Integer errorCode) {
        Out.set(errorCode, 0);
        return java.util.Base64.getEncoder().encode(data);
    }

    @Implementation
    protected static byte[] Na_decodeToBuffer(byte[] base64, Integer errorCode) {
        String text = new String(base64, StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
        try {
            byte[] data = java.util.Base64.getDecoder().decode(text);
            Out.set(errorCode, 0);
            return data;
        } catch (IllegalArgumentException e) {
            Out.set(errorCode, PDFException.ERRCODE_FORMAT);
            return null;
        }
    }
}
