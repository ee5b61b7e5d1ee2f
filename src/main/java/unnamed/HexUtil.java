/*
 * Converts between hex strings and byte arrays, two characters per byte.
 */
package unnamed;

public class HexUtil {

    private static char[] hexChars={
    };

    /**
     * Odd lengths are rejected up front. i advances twice per pass (once in the body, once in the
     * header) while j advances once, so "0aff" gives {0x0a, (byte) 0xff}. A non-hex character
     * makes parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hex){
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }
        char[] arr = hex.toCharArray();
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0, j = 0, l = hex.length(); i < l; i++, j++) {
            String swap = "" + arr[i++] + arr[i];
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = new Integer(byteint).byteValue();
        }
        return b;
    }

    /**
     * Each byte is split into its high and low four bits, and each part is used as an index into
     * hexChars, high part first.
     */
    public static String bytesToHex(byte[] bytes){
        StringBuilder stringBuilder=new StringBuilder(2*bytes.length);
        for (int i=0;i<bytes.length;i++){
            stringBuilder.append(hexChars[(bytes[i]&0xF0)>>>4]);
            stringBuilder.append(hexChars[(bytes[i]&0xF)]);
        }
        return stringBuilder.toString();
    }

}
