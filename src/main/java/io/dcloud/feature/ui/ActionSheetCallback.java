/*
 * Forwards the index of a tapped action-sheet item to the page script through the webview and
 * callback id it was built with, sending it as a plain string result.
 */
package io.dcloud.feature.ui;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

class ActionSheetCallback implements ActionSheet.ActionSheetListener {
    final UIFeature uiFeature;
    final IWebview webview;
    final String callbackId;

    ActionSheetCallback(UIFeature uiFeature, IWebview webview, String callbackId) {
        this.uiFeature = uiFeature;
        this.webview = webview;
        this.callbackId = callbackId;
    }

    @Override
    public void onItemClick(int index) {
        JSUtil.execCallback(webview, callbackId, "" + index, JSUtil.OK, true, false);
    }
}
