/*
 * Converts between byte arrays and lowercase hexadecimal strings, two characters per byte with the
 * high nibble first; both directions return null for null input.
 */
package com.dradaria.reyun.utils.aes;

public abstract class Hex
{
    private static final char[] HEX_CHAR_TABLE = { 
            '0', '1', '2', '3', '4', '5', '6', '7', 
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Odd-length input drops its last character, since the length is halved with integer division;
     * "3f" becomes the single byte 0x3f.
     */
    public static byte[] hex2bin(String hexStr)
    {
        byte[] result = null;

        if (hexStr != null)
        {
            int resultStrLen = hexStr.length() / 2;
            result = new byte[resultStrLen];

            for (int i = 0, k = 0; i < resultStrLen; i++, k+=2)
            {
                // Character.digit returns -1 for a non-hex character, and masking with 0xf turns
                // that into 15, so the nibble is read as f rather than rejected.
                byte tmp = (byte)(Character.digit(hexStr.charAt(k), 16) & 0xf);
                byte tmp1 = (byte)(Character.digit(hexStr.charAt(k+1), 16) & 0xf);
                result[i] = (byte)((tmp << 4) | tmp1);
            }
        }

        return result;
    }


    public static String bin2hex(byte[] data)
    {
        if (data != null)
        {
            StringBuilder result = new StringBuilder(2 * data.length);
            for (byte by : data)
            {
                // The byte is widened to int first, so -1 masks to 0xf0, shifts to 15, and gives
                // 'f'.
                result.append(HEX_CHAR_TABLE[(by & 0xf0) >> 4]);
                result.append(HEX_CHAR_TABLE[(by & 0xf)]);
            }
            return result.toString();
        }
        else
        {
            return null;
        }
    }
}
