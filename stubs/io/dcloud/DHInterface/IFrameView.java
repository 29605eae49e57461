// Stand-in for the runtime that loads this plug-in: a frame, the view that holds one webview.
package io.dcloud.DHInterface;

import android.content.Context;
import android.view.View;

public interface IFrameView {
    IApp obtainApp();

    IWebview obtainWebView();

    View obtainMainView();

    Context getContext();

    void setNeedRender(boolean needRender);
}
