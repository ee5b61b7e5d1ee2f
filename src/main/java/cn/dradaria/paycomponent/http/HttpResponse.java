package cn.dradaria.paycomponent.http;

import cn.dradaria.paycomponent.constant.Constant;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * An answer of the order protocol: a UTF-8 JSON object whose "Result" is the result code.
 */
public class HttpResponse {
    private final String mBody;

    public HttpResponse(byte[] data) {
        mBody = data == null ? "" : new String(data, Charset.forName(Constant.charset));
    }

    public String getBodyString() {
        return mBody;
    }

    /**
     * The body as JSON, or null when it is not a JSON object.
     */
    public JSONObject getResponseJSONObject() {
        try {
            return new JSONObject(mBody);
        } catch (Exception e) {
            return null;
        }
    }
}
