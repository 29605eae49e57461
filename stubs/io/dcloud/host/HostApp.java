// Stand-in for the runtime that loads this plug-in: one running app, its folder, config and
// system-event listeners.
package io.dcloud.host;

import android.content.Context;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.adapter.ui.AdaFrameView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

public class HostApp implements IApp {
    final String appId;
    final File www;
    public AdaFrameView launchFrame;
    final HashMap<String, String> config = new HashMap<String, String>();
    final HashMap<ISysEventListener.SysEventType, ArrayList<ISysEventListener>> listeners =
            new HashMap<ISysEventListener.SysEventType, ArrayList<ISysEventListener>>();

    HostApp(Context context, String appId) {
        this.appId = appId;
        www = new File(context.getFilesDir(), "apps/" + appId + "/www");
    }

    /** The runtime's system event; true when a listener handled it. */
    public boolean onSysEvent(ISysEventListener.SysEventType type, Object args) {
        boolean handled = false;
        ArrayList<ISysEventListener> list = listeners.get(type);
        if (list != null) {
            for (ISysEventListener listener : list) {
                handled |= listener.onExecute(type, args);
            }
        }
        return handled;
    }

    public String obtainAppId() {
        return appId;
    }

    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<ISysEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public void setConfigProperty(String name, String value) {
        config.put(name, value);
    }

    /** url resolved against baseUrl, or against the app's folder when there is no base. */
    public String convert2WebviewFullPath(String baseUrl, String url) {
        return baseUrl == null ? new File(www, url).toURI().toString() : URI.create(baseUrl).resolve(url).toString();
    }

    /** The file that path, relative to baseUrl, names; a page not on file takes the app's folder. */
    public String convert2AbsFullPath(String baseUrl, String path) {
        URI uri = URI.create(convert2WebviewFullPath(baseUrl, path));
        return "file".equals(uri.getScheme()) ? new File(uri).getPath() : new File(www, path).getPath();
    }
}
