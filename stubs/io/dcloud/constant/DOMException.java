// Stand-in for the runtime that loads this plug-in: the error a page's callback receives.
package io.dcloud.constant;

import org.json.JSONObject;

public class DOMException {
    /** {"code":code,"message":message} */
    public static String toJSON(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }
}
