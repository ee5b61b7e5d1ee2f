package cn.dradaria.paycomponent.utils;

import org.json.JSONObject;

/**
 * JSON helpers that never throw and never return null: text that is not a JSON object gives an
 * empty object.
 */
public class JSONUtil {

    public static JSONObject getJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    public static void setString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            PayLog.e("JSONUtil", "setString " + key + ": " + e.getMessage());
        }
    }
}
