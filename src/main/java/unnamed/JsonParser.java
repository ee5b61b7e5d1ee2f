package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSON parser abstract class
 * </p>
 */
public abstract class JsonParser {
	/**
	 * JSON parser method
	 *
	 * @param response the json response
	 * @throws JSONException
	 */
	public abstract void parse(JSONObject response) throws JSONException;
}
