/*
 * Tests Base64: encoding pads a partial group with '=', decoding skips CR and LF line breaks, and
 * decoding rejects text outside the alphabet with ERRCODE_FORMAT.
 */
package com.zaltero.gsdk.utils.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltero.gsdk.PDFException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void encodesAndDecodes() throws Exception {
        byte[] data = {'h', 'e', 'l', 'l', 'o', (byte) 0xFF, 0};
        // The 7 input bytes make two full 3-byte groups, which give 8 characters. The one leftover
        // byte gives 2 characters plus "==", so the result has 12 characters.
        assertArrayEquals(ascii("aGVsbG//AA=="), Base64.encode(data));
        assertArrayEquals(data, Base64.decode(ascii("aGVs\r\nbG//\nAA==")));
    }

    @Test
    public void refusesTextOutsideTheAlphabet() throws Exception {
        // One input holds a character outside the alphabet, and the other has data after the '='
        // padding; both must fail.
        for (String bad : new String[] {"aGVsbG8*", "aGVsbG8=x"}) {
            try {
                Base64.decode(ascii(bad));
                fail(bad);
            } catch (PDFException e) {
                assertEquals(PDFException.ERRCODE_FORMAT, e.getLastError());
            }
        }
    }
}
