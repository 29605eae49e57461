// Stand-in for the runtime that loads this plug-in: one running app.
package io.dcloud.DHInterface;

public interface IApp {
    String obtainAppId();

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void setConfigProperty(String name, String value);

    /** The URL that url, relative to baseUrl, stands for. */
    String convert2WebviewFullPath(String baseUrl, String url);

    /** The file under the app's folder that path, relative to baseUrl, stands for. */
    String convert2AbsFullPath(String baseUrl, String path);
}
