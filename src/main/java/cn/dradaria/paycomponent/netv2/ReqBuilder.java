/*
 * Assembles an HTTP request body from a parameter map and a few flags, and holds the target URL.
 * Callers set the URL, map, content type, encoding and encryption flags through chained setters,
 * then call build() or noVersionBuild() to get the body. The request tasks read the URL and
 * content type from the same object. Both builders first produce a query string; for the JSON
 * content type it becomes JSON text, and if encryption is on it is replaced by an envelope holding
 * the encrypted text, a signed key and a nonce.
 */
package cn.dradaria.paycomponent.netv2;

import android.util.Log;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.DeviceUtils;
import cn.dradaria.paycomponent.utils.JSONUtil;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.Util;
import cn.dradaria.paycomponent.utils.secret.RebuildKey;

import com.dradaria.reyun.utils.aes.Hex;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ReqBuilder {
    private static String TAG = ReqBuilder.class.getSimpleName();

    /**
     * Marks String parameters that should hold one of the CONTENT_TYPE constants; with source
     * retention nothing checks this at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ContentTypeReq {
    }

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Defaults to form encoding, so the builders return a query string unless JSON is chosen.
     */
    private String contentType = "application/x-www-form-urlencoded";
    private String url;
    /**
     * Starts null, so setParames must be called before put, build or noVersionBuild, because all
     * three dereference it.
     */
    private Map<String, Object> parames;
    /**
     * When false, values are appended raw, so an '&' or '=' inside a value would split it into
     * extra pairs.
     */
    private boolean isEncodeUTF8 = true;
    /**
     * Changes the body only for the JSON content type, so form bodies are never encrypted; Request
     * also decrypts the reply's data field when this is set.
     */
    private boolean isEncrypt = false;

    public String getContentType() {
        return contentType;
    }

    public ReqBuilder setContentType( String contentType) {
        this.contentType = contentType;
        return this;
    }

    public boolean isEncodeUTF8() {
        return isEncodeUTF8;
    }

    public ReqBuilder setEncodeUTF8(boolean encodeUTF8) {
        isEncodeUTF8 = encodeUTF8;
        return this;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public ReqBuilder setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
        return this;
    }

    public ReqBuilder setParames(Map<String, Object> parames) {
        this.parames = parames;
        return this;
    }

    public void put(String key, Object value) {
        parames.put(key, value);
    }

    /**
     * Builds the fixed app and device fields that every build() body starts with, URL-encoding
     * each value. If a step throws, the fields appended so far are kept and the rest are dropped,
     * so the prefix can be partial.
     */
    private StringBuffer buildRequiredParameter() {
        StringBuffer requinfo = new StringBuffer();

        try {
            requinfo.append("apk_version=" + URLEncoder.encode(
                    CommonUtils.getAppVersion(AppContext.getContext()), "utf-8"));
            requinfo.append("&");
            requinfo.append("sdk_version=" + URLEncoder.encode(
                    String.valueOf("unknown"), "utf-8"));
            requinfo.append("&");
            requinfo.append(
                    "phone_type=" + URLEncoder.encode(DeviceUtils.getDeviceModel(), "utf-8"));
            requinfo.append("&");
            requinfo.append(
                    "network=" + URLEncoder.encode(DeviceUtils.getNetWorkStatus(AppContext.getContext()), "utf-8"));
            requinfo.append("&");
            requinfo.append("encryption=" + URLEncoder.encode("0", "utf-8"));
            requinfo.append("&");
            requinfo.append("channel_id=" + URLEncoder.encode("nubia", "utf-8"));
        } catch (Exception e) {
            PayLog.d(TAG, "create param err");
        }
        return requinfo;
    }

    /**
     * Example: with the map {a=1, b="x y"} and form encoding, the result is the fixed fields
     * followed by "&a=1&b=x+y", because URLEncoder turns a space into '+'. Entries come out in the
     * map's iteration order.
     */
    public StringBuffer build() {
        StringBuffer parambuffer = buildRequiredParameter();
        Iterator<Map.Entry<String, Object>> iter = parames.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            // The fixed fields make the buffer non-empty unless the first of them failed, so
            // entries normally get a leading '&'.
            if (parambuffer.length() > 0) {
                parambuffer.append("&");
            }
            try {
                if (isEncodeUTF8) {
                    // A null value is sent as the text "null" because of the + "".
                    parambuffer.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue() + "", "utf-8"));
                } else {
                    parambuffer.append(entry.getKey() + "=" + entry.getValue());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 是否转json参数
        if (contentType.equals(CONTENT_TYPE_JSON)) {
            // The query string, already URL-encoded, is handed to Util to be turned into JSON
            // text.
            String strJson = Util.getJsonStrByQueryUrl(parambuffer.toString());
            PayLog.i("未加密的params=" + strJson);
            if (isEncrypt) {
                // 3des加密
                strJson = encryptData(strJson);
            }
            // The JSON text, or the encrypted envelope, replaces the query string entirely.
            parambuffer = new StringBuffer(strJson);
        }

        return parambuffer;
    }

    //创建请求数据去掉云平台版本号
    public StringBuffer noVersionBuild() {
        Log.d(TAG, "noVersionBuild start...");
        // Starts empty, unlike build(), so {a=1, b=2} gives "a=1&b=2" with no leading '&' and none
        // of the fixed fields.
        StringBuffer parambuffer = new StringBuffer();
        Iterator<Map.Entry<String, Object>> iter = parames.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            if (parambuffer.length() > 0) {
                parambuffer.append("&");
            }
            try {
                if (isEncodeUTF8) {
                    parambuffer.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()+"", "utf-8"));
                } else {
                    parambuffer.append(entry.getKey() + "=" + entry.getValue());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 是否转json参数
        if (contentType.equals(CONTENT_TYPE_JSON)) {
            String strJson = Util.getJsonStrByQueryUrl(parambuffer.toString());
            PayLog.i("未加密的params=" + strJson);
            if (isEncrypt) {
                // 3des加密
                strJson = encryptData(strJson);
            }
            parambuffer = new StringBuffer(strJson);
        }
        Log.d(TAG, "noVersionBuild sb is:" + parambuffer.toString());
        return parambuffer;
    }

    /**
     * Wraps the JSON in an object with three fields. data holds the 3DES-encrypted text in Base64,
     * sign holds the key from Util.getDesKey encrypted by RebuildKey and written in hex, and nonce
     * holds the current time in milliseconds. If a step throws, the fields not yet set are
     * missing, and if the key step fails the result is "{}".
     */
    private String encryptData(String strJson) {

        JSONObject data = new JSONObject();
        try {
            String signDesKey = Hex.bin2hex(RebuildKey.encryptByPublicKey(
                    Util.getDesKey()));
            String data3Des = Util.threeDesEncryptToBase64(strJson);

            JSONUtil.setString(data, "data", data3Des);
            JSONUtil.setString(data, "sign", signDesKey);
            JSONUtil.setString(data, "nonce", "" + System.currentTimeMillis());

        } catch (Exception e) {
            PayLog.i(e.getMessage());
        }

        return data.toString();
    }

    public String getUrl() {
        return url;
    }

    public ReqBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
