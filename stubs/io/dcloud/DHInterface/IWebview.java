// Stand-in for the runtime that loads this plug-in: a page's webview.
package io.dcloud.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    IFrameView obtainFrameView();

    String obtainUrl();

    String obtainFullUrl();

    String obtainFrameId();

    Activity getActivity();

    Context getContext();

    void loadUrl(String url);

    void executeScript(String script);

    /** "User-Agent", or a URL whose cookie is meant. */
    void setWebviewProperty(String name, String value);

    String getWebviewProperty(String name);
}
