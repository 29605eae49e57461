// Stand-in for the runtime that loads this plug-in: a frame holding one webview's view.
package io.dcloud.adapter.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.IWebview;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdaFrameView extends AdaFrameItem implements IFrameView {
    /** Hears the frame's events: "loaded" once its page has loaded, "close" when it is removed. */
    public interface FrameViewListener {
        void onFrameViewEvent(String event);
    }

    final IApp app;
    final IWebview webview;
    final ArrayList<FrameViewListener> listeners = new ArrayList<FrameViewListener>();
    public boolean needRender;

    public AdaFrameView(IApp app, IWebview webview, View mainView, JSONObject options) {
        super(mainView, options);
        this.app = app;
        this.webview = webview;
    }

    public void addFrameViewListener(FrameViewListener listener) {
        listeners.add(listener);
    }

    public void dispatchFrameViewEvent(String event) {
        for (FrameViewListener listener : new ArrayList<FrameViewListener>(listeners)) {
            listener.onFrameViewEvent(event);
        }
    }

    @Override
    public void onDispose() {
        if (mainView instanceof WebView) {
            ((WebView) mainView).destroy();
        }
    }

    public IApp obtainApp() {
        return app;
    }

    public IWebview obtainWebView() {
        return webview;
    }

    public Context getContext() {
        return mainView.getContext();
    }

    public void setNeedRender(boolean needRender) {
        this.needRender = needRender;
    }
}
