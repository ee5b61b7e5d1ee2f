/*
 * Static helpers for the pay component: a lazily created triple-DES key kept in PayConfig.keyBytes
 * and used by the Base64 encrypt and decrypt pair, RSA encryption under the key built from
 * PayConfig.rsaPublicKey, date parsing and reformatting, query-string to JSON conversion, and a
 * reflective translucency check. The DES helpers both go through getDesKey, so text can be
 * decrypted only while PayConfig.keyBytes still holds the key it was encrypted with. Several
 * helpers catch their failures and return a fixed fallback instead: false, an empty string or
 * null.
 */
package cn.dradaria.paycomponent.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Util;
import unnamed.Environment2;
import unnamed.EnvironmentHolder;
import unnamed.HexUtil;
import unnamed.PayConfig;
import unnamed.RsaUtil;
import unnamed.TripleDesUtil;

public class Util {

    private static HashMap<String,String> stringCache=new HashMap<>();
    private static HashMap<String,String> stringCacheBackup=new HashMap<>();

    /**
     * A key is made from 24 random bytes, Base64-encoded and handed to TripleDesUtil.createKey,
     * only while PayConfig.keyBytes is null; once it is set, that same array is returned as is.
     */
    public static byte[] getDesKey(){
        if(PayConfig.keyBytes==null){
            byte[] seed = new byte[24];
            new SecureRandom().nextBytes(seed);
            PayConfig.keyBytes=TripleDesUtil.createKey(Base64Util.base64Encode(seed));
        }
        PayLog.d("desKey",""+PayConfig.keyBytes);
        return PayConfig.keyBytes;
    }

    /**
     * Passes PayConfig.rsaPublicKey and the exponent text "10001" to RsaUtil.createPublicKey,
     * building a new key object on each call.
     */
    public static RSAPublicKey  getRsaPublicKey(){
        return RsaUtil.createPublicKey(PayConfig.rsaPublicKey,"10001");
    }

    public static String getRsaModulus(){
        return PayConfig.rsaPublicKey;
    }


    /**
     * Null or empty input returns null without calling RsaUtil; otherwise RsaUtil.encryptBlocks
     * does the encryption.
     */
    public static byte[] rsaEncrypt(byte[] bytes){
        if(bytes==null||bytes.length==0){
            return null;
        }

        byte[] result = RsaUtil.encryptBlocks(getRsaPublicKey(), bytes);

        return result;
    }

    /**
     * Converts the hex text to bytes and flips every bit of each byte by XOR with 255 (0x0F
     * becomes 0xF0). It then decodes the result with the platform default charset.
     */
    public static String hexXorDecode(String str){
        byte[] bytes = HexUtil.hexToBytes(str);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i]^=255;
        }
        return new String(bytes);
    }

    public static boolean isProduction(){
        return EnvironmentHolder.current== Environment2.FORMAL;
    }

    /**
     * 判断compareDate日期是否不晚于expireDate日期
     *
     * @param expireDate yyyy-MM-dd HH:mm:ss格式化字符串
     * @param compareDate yyyy-MM-dd HH:mm:ss格式化字符串
     */
    public static boolean compareToSystem(String expireDate,String compareDate){
        // Stays false if either string is null or fails to parse, so an unreadable date never
        // counts as in time. Equal timestamps give true, because compareTo returns 0.
        boolean isTimeBefore=false;
        try {
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date exp = df.parse(expireDate);
            Date now=df.parse(compareDate);

            if(now.compareTo(exp)<=0){
                isTimeBefore=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTimeBefore;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转化成yyyy.MM.dd
     */
    public static String cutDateTime(String date){
        // Returns the empty string when the input does not parse; only ParseException is caught
        // here.
        String result="";
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateVal= format1.parse(date);
            SimpleDateFormat newDate=new SimpleDateFormat("yyyy.MM.dd");
            result=newDate.format(dateVal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * String.valueOf writes a dot for every finite double, e.g. 5.0 gives "5.0", which then goes
     * through CommonUtils.subZeroAndDot. NaN and Infinity have no dot and come back unchanged.
     */
    public static String couponDoubleFormat(double fee) {
        String s = String.valueOf(fee);
        int indexOf = s.indexOf(".");
        if (indexOf > 0) {
            s = CommonUtils.subZeroAndDot(s);
        }
        return s;
    }

    /**
     * 判断当前Acitivity是否是半透明的
     */
    public static boolean isTranslucentOrFloating(Activity activity){
        // Reads the hidden Window styleable array and calls ActivityInfo.isTranslucentOrFloating
        // by reflection. If either lookup fails on the running platform, the result stays false.
        boolean isTranslucent = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucent = (Boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    public static String getJsonStrByQueryUrl(String path) {
        // Pairs without '=' are dropped, and any further '=' are joined back into the value, so
        // "a=b=c&d" yields {"a":"b=c"}. Split also drops trailing empty parts, so "k=ab==" stores
        // "ab" and "k=" is dropped. Values are not URL-decoded, and a repeated key keeps its last
        // value.
        String[] pathentrys = path.split("&");
        JSONObject json = new JSONObject();
        for (int i = 0; i < pathentrys.length; i++) {
            String[] obj = pathentrys[i].split("=");
            if (2 <= obj.length) {
                String key = obj[0];
                String value = obj[1];
                for (int ii = 2; ii < obj.length; ii++) {
                    value += "=" + obj[ii];
                }
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    public static String threeDesEncryptToBase64(String buffer){
        String result="";

        try {
            // The UTF-8 bytes are encrypted under getDesKey and then Base64-encoded. Any failure
            // is logged and leaves the empty string as the result.
            result=Base64Util.base64Encode(TripleDesUtil.encrypt(Util.getDesKey(), buffer.getBytes(Charset.forName("utf-8"))));
        } catch (Exception e) {
            PayLog.e("Util", e.getMessage());
        }

        return result;
    }

    /**
     * Des解密
     */
    public static String threeDesDecryptFromBase64(String text){
        String result="";
        try {
            // Returns the empty string when Base64 decoding or decryption throws, or when
            // TripleDesUtil returns null.
            byte[] decBuffer = TripleDesUtil.decrypt(Util.getDesKey(), Base64Util.base64Decode(text));
            if(decBuffer!=null){
                result=new String(decBuffer,Charset.forName("utf-8"));
            }
        } catch (Exception e) {
            PayLog.e("Util", e.getMessage());
        }
        return result;
    }
}
