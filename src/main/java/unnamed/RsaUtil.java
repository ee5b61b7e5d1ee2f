/*
 * Builds RSA public keys from a modulus and exponent, and encrypts data in chunks with
 * RSA/ECB/PKCS1Padding. Keys can come from raw bytes or from hex strings. Encryption splits the
 * input into cipher-sized blocks and places each encrypted block in a fixed-width slot of one
 * output array.
 */
package unnamed;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static String ALGORITHM = "RSA";
    private static String CHARSET = "utf-8";

    /**
     * 用公钥在内存中构造此对象
     *
     * @param modulus 密钥模数
     * @param exponent 密钥指数
     */
    public static RSAPublicKey createPublicKey(byte[] modulus, byte[] exponent) {
        // BigInteger(byte[]) reads two's-complement big-endian bytes, so a modulus whose first
        // byte is 0x80 or above needs a leading zero byte to stay positive. Failures are printed
        // and give null.
        RSAPublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(modulus),new BigInteger(exponent));
            publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Hex parsing always yields non-negative values, and toByteArray adds a leading zero byte when
     * the top bit is set, so the byte overload sees the same positive numbers. Bad hex throws
     * NumberFormatException, which is not caught here.
     */
    public static RSAPublicKey createPublicKey(String modulusHex,String exponentHex){
        BigInteger modulus=new BigInteger(modulusHex,16);
        BigInteger exponent=new BigInteger(exponentHex,16);
        return createPublicKey(modulus.toByteArray(),exponent.toByteArray());
    }

    /**
     * 通过密钥加密明文
     * @param key 加密的密钥
     * @param bytes 需要传输的数据字节
     * @return 加密后的字节数组
     */
    public static byte[] encryptBlocks(Key key, byte[] bytes) {
        Cipher cipher = null;
        byte[] enBytes=null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = cipher.getBlockSize();
            int outputSize = cipher.getOutputSize(bytes.length);

            // blockNumber is the chunk count rounded up. With blockSize 117 and outputSize 128,
            // 250 bytes give chunks of 117, 117 and 16, written at offsets 0, 128 and 256 of a
            // 384-byte array. Empty input gives an empty array.
            int leavedSize=bytes.length%blockSize;
            int blockNumber = leavedSize==0?bytes.length/blockSize:bytes.length/blockSize+1;
            enBytes=new byte[blockNumber*outputSize];
            int i = 0;
            // Each doFinal encrypts one chunk on its own and resets the cipher for the next chunk.
            while (bytes.length - i*blockSize>0) {
                if(bytes.length - i*blockSize>blockSize)
                    cipher.doFinal(bytes, i*blockSize, blockSize, enBytes, i*outputSize);
                else
                    cipher.doFinal(bytes, i*blockSize, bytes.length - i*blockSize, enBytes, i*outputSize);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return enBytes;
    }
}
