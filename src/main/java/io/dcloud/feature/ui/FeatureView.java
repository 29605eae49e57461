/*
 * Gives native views a common base: a page's call reaches a view through execute with the calling
 * webview, an action name and JSON arguments. Each view keeps, per webview, the callback id that
 * its events are sent to. init stores the context, feature, creating webview, id and options that
 * a subclass's execute later reads. Subclasses may set these fields themselves instead of calling
 * init.
 */
package io.dcloud.feature.ui;

import android.content.Context;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A native view that pages drive by its id: a webview window, or a view of another plug-in that
 * createView makes by its service name.
 */
public abstract class FeatureView {
    /** The webviews tied to this view, each with the callback id that its events go to. */
    HashMap<IWebview, String> callbackIds = new HashMap<IWebview, String>();
    /**
     * The pieces that init stores and that execute reads in subclasses: the context, the owning
     * feature, the creating webview, the view's id and its creation options.
     */
    protected Context context;
    protected UIFeature feature;
    protected IWebview webview;
    protected String id;
    protected JSONObject options;

    public void init(Context context, UIFeature feature, IWebview webview, String id, JSONObject options) {
        this.context = context;
        this.feature = feature;
        this.webview = webview;
        this.id = id;
        this.options = options;
    }

    /** Runs one of the view's actions for the calling webview; the result goes back to the page. */
    public abstract String execute(IWebview webview, String action, JSONArray args);
}
