/*
 * encodeParms replaces the contents of the caller's parameter map with the encrypted form, and
 * decodeOuput turns an answer body back into JSON text. Both go through encrypt and decrypt, which
 * share the key and cipher setup in cipher(), so both sides must use the same secondKey. authToken
 * is only written into the request map and is not used when decoding.
 */
package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES wire format. A request's parameters become one JSON object, encrypted with AES/CBC/PKCS5
 * under the first 16 bytes of SHA-256(secondKey) and a random IV; the map then holds only
 * auth_token_id and data = hex(IV + cipher text). An answer body is such a hex text of its JSON.
 * Null values are left out.
 */
public class AesFormatDataImpl implements FormatData {

    @Override
    public void encodeParms(Map<String, Object> params, String secondKey, String authToken)
            throws InterceptorClientException {
        // A copy without null values keeps them out of the JSON. The caller's map is emptied
        // afterwards, so it must be mutable.
        Map<String, Object> plain = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                plain.put(entry.getKey(), entry.getValue());
            }
        }
        String data = encrypt(new JSONObject(plain).toString(), secondKey);
        params.clear();
        params.put("auth_token_id", authToken);
        params.put("data", data);
    }

    @Override
    public String decodeOuput(String output, String secondKey, String authToken) throws InterceptorClientException {
        // Trimming removes surrounding whitespace or a line break, which would otherwise break the
        // hex parsing.
        return decrypt(output.trim(), secondKey);
    }

    public static String encrypt(String text, String secondKey) throws InterceptorClientException {
        try {
            byte[] iv = new byte[16];
            // A new random IV on each call makes equal texts encrypt differently. The IV travels
            // as the first 16 bytes of the output.
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, secondKey, iv).doFinal(text.getBytes("utf-8"));
            byte[] out = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                // Writes two lowercase hex digits per byte. A 20-byte text pads to 32 cipher
                // bytes, so with the IV the result is 48 bytes, or 96 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new InterceptorClientException("encode failed", e);
        }
    }

    public static String decrypt(String hex, String secondKey) throws InterceptorClientException {
        try {
            // An odd trailing character is ignored. Input under 32 hex characters has no full IV
            // and fails, as does any non-hex pair; both surface as InterceptorClientException.
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE, secondKey, Arrays.copyOf(in, 16))
                    .doFinal(in, 16, in.length - 16);
            return new String(plain, "utf-8");
        } catch (Exception e) {
            throw new InterceptorClientException("decode failed", e);
        }
    }

    private static Cipher cipher(int mode, String secondKey, byte[] iv) throws Exception {
        // The SHA-256 digest of the UTF-8 key, cut to 16 bytes, gives an AES-128 key. A new Cipher
        // is built on each call.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secondKey.getBytes("utf-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
