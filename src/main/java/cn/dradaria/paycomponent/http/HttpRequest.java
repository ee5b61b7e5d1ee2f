package cn.dradaria.paycomponent.http;

import android.content.Context;

import cn.dradaria.paycomponent.constant.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.ByteUtil;

/**
 * A request of the order protocol: the header (protocol version and act as little-endian shorts,
 * the encryption type and the language flag as one byte each), then the parameters and the session
 * id as a UTF-8 JSON object.
 */
public class HttpRequest {
    private final byte mEncryptType;
    private final short mAct;
    private final String mSessionId;

    public HttpRequest(byte encryptType, short act, Context context, String sessionId) {
        mEncryptType = encryptType;
        mAct = act;
        mSessionId = sessionId;
    }

    public byte[] getHttpRequestData(HashMap<String, String> params) {
        try {
            JSONObject body = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.put(param.getKey(), param.getValue());
            }
            body.put("session_id", mSessionId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ByteUtil.shortToBytes(Constant.VERSION));
            out.write(ByteUtil.shortToBytes(mAct));
            out.write(mEncryptType);
            out.write(Constant.languageFlag);
            out.write(body.toString().getBytes(Constant.charset));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad request parameters", e);
        }
    }
}
