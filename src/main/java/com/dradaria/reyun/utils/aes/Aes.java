package com.dradaria.reyun.utils.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode. Keys and IVs are 16-character strings; cipher text travels as hex.
 */
public class Aes {
    private final String mTransformation;

    public Aes(PaddingMode mode) {
        mTransformation = "AES/CBC/" + mode.name();
    }

    public String cbc_encrypt(String key, String iv, String text) throws Exception {
        return Hex.bin2hex(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("utf-8")));
    }

    public String cbc_decrypt(String key, String iv, String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Hex.hex2bin(text)), "utf-8");
    }

    private Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(mTransformation);
        cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
                new IvParameterSpec(iv.getBytes("utf-8")));
        return cipher;
    }
}
