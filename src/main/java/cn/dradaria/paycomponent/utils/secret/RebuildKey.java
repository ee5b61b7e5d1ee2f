/*
 * RSA-encrypts data with the RSA/ECB/PKCS1Padding cipher, using the public key in
 * Constant.RSA_MODEL_HEX, which is Base64-decoded into an X.509 key spec. The input is cut into
 * blocks that are encrypted one by one, and their cipher texts are concatenated in order.
 */
package cn.dradaria.paycomponent.utils.secret;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import cn.dradaria.paycomponent.constant.Constant;
import unnamed.Base64Util;

public class RebuildKey {
    public static byte[] encryptByPublicKey(byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] pubkeyBytes = Base64Util.base64Decode(Constant.RSA_MODEL_HEX);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubkeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        String algorithm = keyFactory.getAlgorithm();

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Blocks are at most 117 bytes, the PKCS#1 v1.5 limit for a 128-byte modulus (128 minus
        // 11), so 250 bytes go in as 117, 117 and 16. Empty input skips the loop and yields an
        // empty array.
        int srcLen=data.length;
        int maxEncLen=117;
        int offset=0;
        int round=0;
        byte[] encData=null;

        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();

        while (srcLen-offset>0){
            if(srcLen - offset>maxEncLen)
                encData = cipher.doFinal(data,offset
                        ,maxEncLen);
            else
                encData = cipher.doFinal(data,offset
                        ,srcLen- offset);
            outputStream.write(encData,0,encData.length);
            round++;
            // Same as adding 117 to offset. doFinal returns the cipher to its initialised state,
            // so the same cipher serves the next block.
            offset=round*maxEncLen;
        }


        encData=outputStream.toByteArray();
        outputStream.close();

        return encData;
    }
}
