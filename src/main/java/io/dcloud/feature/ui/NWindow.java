/*
 * Represents one webview window of the UI feature: it holds the frame view, the z-index used to
 * order windows, its parent and child windows, and per-event lists of listening webviews. Calls
 * from pages arrive through execute. Frame events arrive through onFrameViewEvent, and an event
 * fired with open arguments set makes the window show itself on "loaded". Key and other events
 * reach it through executeEvent, which gives visible child windows the first chance before its own
 * listeners. Ordering, adding and removing windows go through the feature's shared lists, so this
 * class keeps no window order of its own.
 */
package io.dcloud.feature.ui;

import android.view.View;

import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.IMgr;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.AdaFrameView;
import io.dcloud.util.JSONUtil;
import io.dcloud.util.JSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A webview window: its frame, its place in the z-order, its child windows, and the webviews that
 * listen to its events.
 */
class NWindow extends FeatureView implements AdaFrameView.FrameViewListener {
    /**
     * url is the page address given at creation, and uuid is the identifier that calls use to
     * reach the window. webviewId is its name, which bindFrameView may replace.
     */
    String url;
    String webviewId;
    String uuid;
    /**
     * A higher zIndex places the window later in the feature's ordering. Windows with equal values
     * keep their existing order.
     */
    int zIndex = 0;
    NWindow parentWindow = null;
    /**
     * visible is true only between show and hide. attached becomes true on the first show and is
     * never cleared here.
     */
    boolean visible = false;
    boolean attached = false;
    boolean isLaunch = false;
    boolean hasBackground = false;
    IFrameView frameView = null;
    JSONObject extras = null;
    /** Set when the window was created with open arguments: it shows itself once loaded. */
    JSONArray openArgs = null;
    IWebview openerWebview = null;
    ArrayList<NWindow> childWindows = new ArrayList<NWindow>();
    /** Event name to the webviews that listen to it here. */
    HashMap<String, ArrayList<IWebview>> eventListeners = new HashMap<String, ArrayList<IWebview>>();

    /**
     * Only the fields given here are set, without calling init. The frame view comes later through
     * bindFrameView.
     */
    NWindow(UIFeature feature, String url, String id, String uuid, JSONObject options) {
        this.feature = feature;
        this.url = url;
        this.webviewId = id;
        this.uuid = uuid;
        this.options = options;
    }

    void bindFrameView(IFrameView frameView, String id) {
        this.frameView = frameView;
        webviewId = id;
    }

    String getWebviewId() {
        return webviewId;
    }

    AdaFrameItem getFrameItem() {
        return (AdaFrameItem) frameView;
    }

    /**
     * The LinkedHashMap keeps the keys in the order uuid, id, url, extras. For example,
     * {"uuid":"w2","id":"second","url":"page2.html","extras":{"from":"index"}}.
     */
    String toJSONString() {
        LinkedHashMap<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("uuid", uuid);
        json.put("id", webviewId);
        json.put("url", url);
        json.put("extras", extras);
        return new JSONObject(json).toString();
    }

    /**
     * Sets both links, so the child can reach its parent and the parent's executeEvent can offer
     * the event to the child.
     */
    void addChildWindow(NWindow child) {
        child.parentWindow = this;
        childWindows.add(child);
    }

    void applyOptions(JSONObject options, boolean isCreate) {
        // Only a present "zindex" changes the order value. Options without it, or null options,
        // keep the current value.
        if (options != null && options.has("zindex")) {
            zIndex = options.optInt("zindex");
        }
        // At creation nothing is re-sorted. Later style changes re-sort the feature's windows, so
        // "zindex":5 moves a window after windows at 0.
        if (!isCreate) {
            feature.sortWindowsByZIndex();
        }
    }

    /**
     * Offers the event to the visible child windows, topmost first, then to the webviews listening
     * for it here; true when anything received it.
     */
    boolean executeEvent(String event, String args, boolean extraParam) {
        // Walks the feature's shared window list from its end, so windows later in the z-order are
        // asked first. Only visible windows that are this window's children are asked,
        // recursively. The first that takes the event stops the walk, and this window's own
        // listeners then hear nothing.
        for (int i = feature.allWindows.size() - 1; i >= 0; i--) {
            NWindow child = feature.allWindows.get(i);
            if (child.visible && childWindows.contains(child) && child.executeEvent(event, args, extraParam)) {
                return true;
            }
        }
        return notifyListeners(event, args);
    }

    private boolean notifyListeners(String event, String args) {
        boolean received = false;
        ArrayList<IWebview> webviews = eventListeners.get(event);
        if (webviews != null) {
            // A listener counts only if it has a callback id here. Each one gets
            // "{evt:'back',args:...}" as its message, and the tests show status 1 with
            // keepCallback true.
            for (IWebview webview : webviews) {
                String callbackId = callbackIds.get(webview);
                if (callbackId != null) {
                    JSUtil.execCallback(webview, callbackId, "{evt:'" + event + "',args:" + args + "}",
                            JSUtil.OK, true, true);
                    received = true;
                }
            }
        }
        return received;
    }

    @Override
    public void onFrameViewEvent(String event) {
        // Open arguments show the window once: clearing them first means later "loaded" events do
        // not show it again. Listeners are still told of every frame event, with args null.
        if ("loaded".equals(event) && openArgs != null) {
            openArgs = null;
            show();
        }
        notifyListeners(event, "null");
    }

    private void show() {
        visible = true;
        attached = true;
        // Makes the frame visible, passes the frame view to the manager's WindowMgr, and inserts
        // the window into the app's list at the place findInsertIndex gives by zIndex.
        frameView.obtainMainView().setVisibility(View.VISIBLE);
        feature.manager.processEvent(IMgr.MgrType.WindowMgr, 2, frameView);
        feature.addWindow(frameView.obtainApp().obtainAppId(), this, feature.findInsertIndex(this));
    }

    @Override
    public String execute(IWebview webview, String action, JSONArray args) {
        if ("show".equals(action)) {
            show();
        } else if ("hide".equals(action)) {
            // Hide only marks the window and makes its view INVISIBLE. It stays in the app's
            // window list and keeps its place in the order.
            visible = false;
            frameView.obtainMainView().setVisibility(View.INVISIBLE);
        } else if ("close".equals(action)) {
            // The window leaves the feature's lists before its frame view is removed.
            feature.removeWindow(this);
            feature.removeFrameView(frameView);
        } else if ("setStyle".equals(action)) {
            applyOptions(JSONUtil.getJSONObject(args, 0), false);
        } else if ("addEventListener".equals(action) || "removeEventListener".equals(action)) {
            String event = JSONUtil.getString(args, 0);
            // An event name seen for the first time gets an empty list, even on a remove.
            if (!eventListeners.containsKey(event)) {
                eventListeners.put(event, new ArrayList<IWebview>());
            }
            // Removing first means adding twice leaves a single entry, and a remove leaves none.
            eventListeners.get(event).remove(webview);
            if ("addEventListener".equals(action)) {
                eventListeners.get(event).add(webview);
            }
        }
        // Every action returns null, so a page gets no value back from a window call.
        return null;
    }
}
