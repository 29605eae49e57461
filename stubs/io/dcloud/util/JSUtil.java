// Stand-in for the runtime that loads this plug-in: results that go back to a page's script.
package io.dcloud.util;

import io.dcloud.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /**
     * Runs in the webview the script that hands {status, message, keepCallback} to the page's
     * callback with this id; message is put in as it is when isJSON, else as a string.
     */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean isJSON, boolean keepCallback) {
        String value = isJSON ? message : JSONObject.quote(message);
        webview.executeScript("window.__callback(" + JSONObject.quote(callbackId) + ",{status:" + status
                + ",message:" + value + ",keepCallback:" + keepCallback + "});");
    }

    /** The value as a script expression: quoted when it is a string. */
    public static String wrapJsVar(String value, boolean isString) {
        return isString ? JSONObject.quote(value) : value;
    }
}
