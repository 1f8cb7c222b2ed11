/*
 * Wraps native Base64 encoding and decoding of byte arrays: each public method rejects null or
 * empty input with a parameter error, calls the native routine with the bytes and an error-code
 * holder, and then throws PDFException carrying that code if it is nonzero, otherwise returning
 * the native result.
 */
package com.zaltero.gsdk.utils.codec;

import com.zaltero.gsdk.PDFException;

public class Base64
{
    public static byte[] encode(byte[] data) throws PDFException
    {
        if (data == null || data.length == 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        // The holder starts at the generic error code, and only a zero value after the native call
        // counts as success.
        Integer errorCode = new Integer(PDFException.ERRCODE_ERROR);
        byte[] output = Na_encodeFromBuffer(data, errorCode);
        if (errorCode.intValue() != 0)
            throw new PDFException(errorCode);
        return output;
    }
    
    public static byte[] decode(byte[] base64Data) throws PDFException
    {
        if (base64Data == null || base64Data.length == 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        Integer errorCode = new Integer(PDFException.ERRCODE_ERROR);
        
        byte[] output = Na_decodeToBuffer(base64Data, errorCode);
        if (errorCode.intValue() != 0)
            throw new PDFException(errorCode);
        return output;
    }

    /*
     * Native methods
     */
    protected static native byte[] Na_encodeFromBuffer(byte[] data, Integer error_code);
    
    protected static native byte[] Na_decodeToBuffer(byte[] base64_buffer, Integer error_code);
}
