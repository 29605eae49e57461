/*
 * Forms the entry object the runtime creates by class name for one app. init must run first, since
 * it builds the UIFeature that every later call is passed to. execute hands each page call to that
 * feature unchanged, and dispose asks it to drop the app's windows.
 */
package io.dcloud.feature.ui;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;

/**
 * The start: the runtime creates this class by name for an app, hands it each call of the app's
 * pages, and tells it when the app exits.
 */
public class UIFeatureImpl implements IFeature {
    UIFeature feature;

    @Override
    public void init(AbsMgr mgr, String appId) {
        // Until init runs, the feature is null, so execute and dispose need init first.
        feature = new UIFeature(mgr, appId);
    }

    @Override
    public String execute(IWebview webview, String action, String[] args) {
        // The feature's return value goes straight back to the calling page, including null.
        return feature.execute(webview, action, args);
    }

    @Override
    public void dispose(String appId) {
        // The runtime passes the app id, and only that app's windows are removed.
        feature.removeAppWindows(appId);
    }
}
