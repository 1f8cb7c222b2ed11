package com.zaltero.gsdk.utils.codec;

import com.zaltero.gsdk.PDFException;

public class Base64
{
    public static byte[] encode(byte[] data) throws PDFException
    {
        byte[] output_buffer = null;
        // Null or empty input throws error -9 before any native call.
        if (data == null || data.length == 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        // Starts at -1, so unless the native call sets it to 0, encoding throws PDFException with
        // that code.
        Integer error_code = new Integer(PDFException.ERRCODE_ERROR);
        output_buffer = Na_encodeFromBuffer(data, error_code);
        if (error_code.intValue() != 0)
            throw new PDFException(error_code);
        return output_buffer;
    }
    
    public static byte[] decode(byte[] base64_buffer) throws PDFException
    {
        if (base64_buffer == null || base64_buffer.length == 0)
            throw new PDFException(PDFException.ERRCODE_PARAM);
        // Same rule as encode: only 0 counts as success.
        Integer error_code = new Integer(PDFException.ERRCODE_ERROR);
        
        byte[] output_buffer = null;
        output_buffer = Na_decodeToBuffer(base64_buffer, error_code);
        if (error_code.intValue() != 0)
            throw new PDFException(error_code);
        return output_buffer;
    }

    /*
     * Native methods
     */
    protected static native byte[] Na_encodeFromBuffer(byte[] data, Integer error_code);
    
    protected static native byte[] Na_decodeToBuffer(byte[] base64_buffer, Integer error_code);
}
