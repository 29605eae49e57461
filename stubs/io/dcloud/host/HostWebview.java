// Stand-in for the runtime that loads this plug-in: a webview, a real android.webkit.WebView in
// its own frame, that keeps in order each script it is asked to run.
package io.dcloud.host;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.adapter.ui.AdaFrameView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HostWebview implements IWebview {
    public final WebView webView;
    public final AdaFrameView frame;
    final String frameId;
    String url;
    public final ArrayList<String> scripts = new ArrayList<String>();

    HostWebview(Activity activity, IApp app, String frameId, JSONObject options) {
        webView = new WebView(activity);
        frame = new AdaFrameView(app, this, webView, options);
        this.frameId = frameId;
    }

    public IFrameView obtainFrameView() {
        return frame;
    }

    public String obtainUrl() {
        return url;
    }

    public String obtainFullUrl() {
        return url;
    }

    public String obtainFrameId() {
        return frameId;
    }

    public Activity getActivity() {
        return (Activity) webView.getContext();
    }

    public Context getContext() {
        return webView.getContext();
    }

    /** Loads the page; the frame tells its listeners "loaded" once the main looper runs. */
    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
        // The "loaded" event goes out on the next turn of the main looper, without waiting for the
        // page to finish, since WebView.loadUrl only starts the load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                frame.dispatchFrameViewEvent("loaded");
            }
        });
    }

    public void executeScript(String script) {
        scripts.add(script);
        webView.evaluateJavascript(script, null);
    }

    public void setWebviewProperty(String name, String value) {
        if ("User-Agent".equals(name)) {
            webView.getSettings().setUserAgentString(value);
        } else {
            CookieManager.getInstance().setCookie(name, value);
        }
    }

    public String getWebviewProperty(String name) {
        if ("User-Agent".equals(name)) {
            return webView.getSettings().getUserAgentString();
        }
        return CookieManager.getInstance().getCookie(name);
    }
}
