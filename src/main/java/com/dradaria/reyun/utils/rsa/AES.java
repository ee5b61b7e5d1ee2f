/*
 * Builds an encrypted payload: the content is AES-CBC encrypted with a password as key, the
 * password itself is RSA-encrypted with a public key, and a 4-byte key version is put in front.
 * The public key and its version are read from the "ry" SharedPreferences, which requires
 * ReYunSDKManager to already hold a Context. A built-in key with version 1 is used when none is
 * stored or the stored one fails. Any error yields null, or an empty string in getAesKey.
 */
package com.dradaria.reyun.utils.rsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradaria.reyun.sdk.ReYunSDKManager;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密操作
 *
 */
public class AES {
    // 偏 离 量
    private static final String IV = "6473271569321021";

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param password  加密密码
     */
    public static byte[] encrypt(String content, String password) {
        // Unlike encryptNew, the password is not the key: it seeds a SHA1PRNG SecureRandom that
        // KeyGenerator uses to produce a 128-bit key. Any exception returns null.
        byte[] b = null;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
      secureRandom.setSeed(password.getBytes());
            kgen.init(128, secureRandom);
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);// 初始化
            b = cipher.doFinal(byteContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static byte[] encryptNew(String content, String password) {
        byte[] b = null;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            // The password bytes are the raw key, so they must be 16, 24 or 32 bytes long, or init
            // throws and null is returned.
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);// 初始化
            b = cipher.doFinal(content.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    // 随机生成密钥
    public static String getAesKey() {
        // Sixteen random key bytes become 32 hex characters, and only the first 16 are kept, so
        // the result is a 16-character string that fits encryptNew as a 16-byte key; it stays ""
        // if the algorithm is unavailable.
        String sDesKey = "";
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, random);
            SecretKey sk = kg.generateKey();
            byte[] b_sk = sk.getEncoded();
            sDesKey = byteToHexString(b_sk);
            sDesKey = sDesKey.substring(0, 16);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            System.out.println("没有此算法。");
        }
        return sDesKey;
    }

    public static String byteToHexString(byte[] ib) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ib.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -85 gives "ffffffab" and
            // substring(6) keeps "ab"; values 0 to 15 give one character and are padded, so 5
            // becomes "05".
            String hex = Integer.toHexString(ib[i]);
            if (hex.length() > 3) {
                sb.append(hex.substring(6));
            } else if (hex.length() < 2) {
                sb.append("0" + hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 when no version was stored.
     */
    public static int getSPVer() {
        SharedPreferences sp = ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        int ret = sp.getInt("pubver", 0);
        return ret;
    }

    /**
     * apply() writes to disk asynchronously, but later reads in this process see the new value at
     * once.
     */
    public static void setSPVer(int ver) {
        SharedPreferences sp = ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putInt("pubver",ver);
        editor.apply();
    }
    public static String getSPPubkey() {
        SharedPreferences sp = ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        String ret = sp.getString("pubpsw", "");
        return ret;
    }
    /**
     * Despite the parameter name, this stores the public key string under "pubpsw".
     */
    public static void setSPPubkey(String ver) {
        SharedPreferences sp = ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putString("pubpsw",ver);
        editor.apply();
    }
    /**
     * Big-endian order, so 1 becomes {0, 0, 0, 1}.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];

        src[0] =  (byte) ((value>>24) & 0xFF);
        src[1] =  (byte) ((value>>16) & 0xFF);
        src[2] =  (byte) ((value>>8) & 0xFF);
        src[3] =  (byte) (value & 0xFF);
        return src;

    }
    public static byte[] getSendData(String string, String password) {
        byte[] ret = null;
        try {
            // An empty password is replaced by a fixed 16-character key so that encryptNew gets a
            // valid AES key length.
            if (TextUtils.isEmpty(password)) {
                password = "YOUR_AES_KEY_16B";
            }

            // A failed encryption leaves contentEncry null, and the later length access throws
            // into the outer catch, returning null.
            byte[] contentEncry = AES.encryptNew(string,password);
            int pubVer = AES.getSPVer();

            String pubKey = AES.getSPPubkey();
            // With no stored key, the built-in key is paired with version 1, so the version always
            // matches the key actually used.
            if (TextUtils.isEmpty(pubKey)) {
                pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW8j7TRqevpsAoWS7qWbHofKYiF1ZEVBtxzqpkU0OREYfSj+NBc2uEcBYcIMGJaKML11zFL0gLWxSjh3LZ+roza1kq8FaligQjeHxmf7lueyRJSlLL3BDW8teXrLBD30c19upLJ6uqyVQWtbmv6+34MfIMJdvKO5xDqRgrvms+JwIDAQAB";
                pubVer = 1;
            }
            byte[] pswdEnBytes ;
            byte[] version;
            try {
                RSAPublicKey publicKey = RSAEncrypt.loadPublicKeyByStr(pubKey);
                pswdEnBytes = RSAEncrypt.encrypt(publicKey, password.getBytes());
                version = intToBytes(pubVer);
            }catch (Exception e)
            {
                e.printStackTrace();
                // Falls back to the built-in key and version 1 when the stored key cannot be
                // parsed or used; a second failure returns null.
                try {
                    //可能是pub key被修改了，试一下初始的public key
                    RSAPublicKey publicKey = RSAEncrypt.loadPublicKeyByStr("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW8j7TRqevpsAoWS7qWbHofKYiF1ZEVBtxzqpkU0OREYfSj+NBc2uEcBYcIMGJaKML11zFL0gLWxSjh3LZ+roza1kq8FaligQjeHxmf7lueyRJSlLL3BDW8teXrLBD30c19upLJ6uqyVQWtbmv6+34MfIMJdvKO5xDqRgrvms+JwIDAQAB");
                    pswdEnBytes =  RSAEncrypt.encrypt(publicKey, password.getBytes());
                    version = intToBytes(1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
            // 4 字节版本号 + 128 字节 RSA 加密的密钥 + AES 密文
            byte[] bytes = new byte[contentEncry.length + 128 + 4];

            // Layout: bytes 0–3 hold the version, bytes 4–131 the RSA block, and the rest the AES
            // ciphertext; a 5-byte content pads to 16 bytes, giving 148 in total. An RSA result
            // shorter than 128 bytes makes arraycopy throw, and the method returns null.
            System.arraycopy(version, 0, bytes, 0, 4);
            System.arraycopy(pswdEnBytes, 0, bytes, 4, 128);
            System.arraycopy(contentEncry, 0, bytes, 132, contentEncry.length);

            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
