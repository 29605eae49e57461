// Stand-in for the runtime that loads this plug-in: JSON getters that take a null object or a
// missing key and give null or 0.
package io.dcloud.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static JSONArray createJSONArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONArray array, int index) {
        return array == null || array.isNull(index) ? null : array.optString(index);
    }

    public static String getString(JSONObject object, String key) {
        return object == null || object.isNull(key) ? null : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static JSONArray getJSONArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /** The text as a quoted, escaped JSON string. */
    public static String toJSONableString(String text) {
        return JSONObject.quote(text);
    }
}
