package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede/ECB/PKCS5Padding) with a 24-byte key.
 */
public class TripleDesUtil {
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    /**
     * The key made of the first 24 bytes of the text (zero-padded when shorter).
     */
    public static byte[] createKey(String text) {
        return Arrays.copyOf(text.getBytes(Charset.forName("utf-8")), 24);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }
}
