/*
 * Converts between short or int values and little-endian byte arrays, with index 0 holding the
 * least significant byte.
 */
package unnamed;

public class ByteUtil {

    public static byte[] intToBytes(int data){
        byte[] intBuf={};
        return intBuf;
    }

    /**
     * Example: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short data){
        byte[] buf={0,0};
        buf[0]= (byte) (data & 0xff);
        buf[1]= (byte) ((data>>8) & 0xff);
        return buf;
    }

    /**
     * Reads buf[3] down to buf[1], multiplying by 256 after each, then adds buf[0]. A negative
     * byte gets 256 added, so each byte counts as unsigned 0 to 255. Needs at least four bytes.
     * Example: {1, 2, 0, 0} gives 2*256 + 1 = 513.
     */
    public static int bytesToInt(byte[] buf){
        int result=0;
        for (int i=0;i<3;i++){
            if (buf[3-i]>=0)
                result = result+buf[3-i];
            else
                result = result + 256+buf[3-i];

            result *= 256;
        }

        if (buf[0] >= 0)
            result = result + buf[0];
        else
            result = result + 256 + buf[0];

        return result;
    }

    /**
     * Inverse of shortToBytes, with buf[1] as the high byte. The final cast keeps the low 16 bits,
     * so {0, (byte) 0x80} gives 32768, which casts to -32768.
     */
    public static short bytesToShort(byte[] buf){
        int result=0;

        if (buf[1]>=0)
            result=result+buf[1];
        else
            result = result + 256+buf[1];

        result *= 256;

        if (buf[0] >= 0)
            result = result + buf[0];
        else
            result = result + 256 + buf[0];

        return (short) result;
    }
}
