// Stand-in for the runtime that loads this plug-in (not rebuilt): its window manager and feature
// manager in one AbsMgr, over one Activity whose content holds a splash view and the frames.
// Window manager events:
//  2 attach a frame (IFrameView) to the screen, on top
//  3 create a frame: {byte 0, IApp, {full path, JSONObject options}, -, FrameViewListener to add};
//    the frame is on the screen, named by the options' "name", its page not loaded yet
//  8 detach a frame (IFrameView) from the screen
//  9 the launch frame of an app id
// 11 close the splash screen
// 15 full screen, "true" or "false"
// 22 remove a frame (IFrameView): it tells its listeners "close", lets go of its page, leaves the screen
// 26 the windows were re-sorted (nothing to do here: frames stack in the order they were attached)
// Feature manager event 4: the map of service name to the FeatureView class that createView makes.
package io.dcloud.host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IMgr;
import io.dcloud.adapter.ui.AdaFrameView;
import io.dcloud.util.BaseInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Host extends AbsMgr {
    public final Activity activity;
    public final ViewGroup content;
    public final View splash;
    final HashMap<String, HostApp> apps = new HashMap<String, HostApp>();
    final HashMap<String, String> featureClasses = new HashMap<String, String>();
    final ArrayList<IFeature> features = new ArrayList<IFeature>();
    /** Every webview made so far, in order. */
    public final ArrayList<HostWebview> webviews = new ArrayList<HostWebview>();

    public Host(Activity activity) {
        this.activity = activity;
        content = (ViewGroup) activity.findViewById(android.R.id.content);
        splash = new View(activity);
        splash.setBackgroundColor(Color.DKGRAY);
        content.addView(splash);
        featureClasses.put("label", LabelView.class.getName());
    }

    /** Starts an app whose launch page, relative to its folder, loads in its launch frame. */
    public HostApp startApp(String appId, String launchPage) {
        HostApp app = new HostApp(activity, appId);
        apps.put(appId, app);
        HostWebview page = new HostWebview(activity, app, null, new JSONObject());
        app.launchFrame = page.frame;
        webviews.add(page);
        content.addView(page.webView);
        page.loadUrl(app.convert2WebviewFullPath(null, launchPage));
        return app;
    }

    /** Creates a feature plug-in by its class name for the app, as the runtime does. */
    public IFeature loadFeature(String className, String appId) throws Exception {
        IFeature feature = (IFeature) Class.forName(className).getDeclaredConstructor().newInstance();
        feature.init(this, appId);
        features.add(feature);
        return feature;
    }

    /** The app's exit. */
    public void exit(String appId) {
        for (IFeature feature : features) {
            feature.dispose(appId);
        }
    }

    @Override
    public Object processEvent(IMgr.MgrType type, int event, Object args) {
        if (type == IMgr.MgrType.FeatureMgr) {
            return event == 4 ? featureClasses : null;
        }
        switch (event) {
            case 2:
                View view = ((AdaFrameView) args).obtainMainView();
                if (view.getParent() == null) {
                    content.addView(view);
                }
                return null;
            case 3:
                Object[] in = (Object[]) args;
                Object[] page = (Object[]) in[2];
                JSONObject options = (JSONObject) page[1];
                HostWebview webview = new HostWebview(activity, (HostApp) in[1],
                        options == null ? null : options.optString("name", null), options);
                webview.frame.addFrameViewListener((AdaFrameView.FrameViewListener) in[4]);
                webviews.add(webview);
                content.addView(webview.webView);
                return webview.frame;
            case 8:
                ((AdaFrameView) args).dispose();
                return null;
            case 9:
                HostApp app = apps.get(args);
                return app == null ? null : app.launchFrame;
            case 11:
                content.removeView(splash);
                return null;
            case 15:
                BaseInfo.sFullScreen = Boolean.parseBoolean((String) args);
                if (BaseInfo.sFullScreen) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return null;
            case 22:
                AdaFrameView frame = (AdaFrameView) args;
                frame.dispatchFrameViewEvent("close");
                frame.onDispose();
                frame.dispose();
                return null;
            default:
                return null;
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }
}
