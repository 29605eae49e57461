// Stand-in for the runtime that loads this plug-in: what a feature plug-in offers it.
package io.dcloud.DHInterface;

public interface IFeature {
    void init(AbsMgr mgr, String appId);

    /** args[0] is the page's JSON array; the return value goes back to the page. */
    String execute(IWebview webview, String action, String[] args);

    /** The app has exited. */
    void dispose(String appId);
}
