/*
 * Base for objects that fill their own fields from a JSON object, as Response.parse requires.
 */
package cn.dradaria.paycomponent.netv2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model {
    public abstract void parse(JSONObject obj) throws JSONException;
}
