/*
 * Routes UI and window calls from page scripts. execute parses one nested JSON argument array into
 * a feature name, an action, a callback id and action arguments. It then handles the action
 * itself, passes it to an NWindow, or passes it to a FeatureView found by that callback id. On the
 * first call it registers for key and stop events and, if the app has no window list yet, wraps
 * the calling page's frame view as a launch NWindow. Windows sit in allWindows and in the current
 * app's appWindows, both re-sorted by zIndex; key events go to visible top-level windows from the
 * highest zIndex down until one consumes them. Dialogs, pickers and action sheets report results
 * to scripts through JSUtil.execCallback with the callback id they were given.
 */
package io.dcloud.feature.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.IMgr;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.RInformation;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.AdaFrameView;
import io.dcloud.adapter.util.AndroidResources;
import io.dcloud.adapter.util.AnimOptions;
import io.dcloud.adapter.util.DeviceInfo;
import io.dcloud.adapter.util.Logger;
import io.dcloud.adapter.util.ViewOptions;
import io.dcloud.constant.DOMException;
import io.dcloud.util.BaseInfo;
import io.dcloud.util.JSONUtil;
import io.dcloud.util.JSUtil;
import io.dcloud.util.PdrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIFeature implements ISysEventListener {

	/**
	 * Maps lower-cased service names to class names for createFeatureView. It is static, so each
	 * new UIFeature replaces it with the map the FeatureMgr returns for its own app id.
	 */
	private static HashMap<String,String> featureClassMap = null;
    AbsMgr manager = null;
    /**
     * Window lists keyed by app id. The entry for the current app is the same list object as
     * appWindows, so adding to one adds to the other.
     */
    HashMap<String, ArrayList<NWindow>> windowsByAppId = new HashMap<String, ArrayList<NWindow>>(1);
    /**
     * List for the app of the latest execute call. It is reassigned at the start of every execute
     * and is null when that app has no list yet.
     */
    ArrayList<NWindow> appWindows = null;
    /**
     * Every registered window across apps, parents and children alike. The find methods search it,
     * enumWindows lists it and onStop disposes each entry.
     */
    ArrayList<NWindow> allWindows = new ArrayList<NWindow>(1);

    /**
     * Set once the key and stop listeners are registered inside execute, so registration happens
     * only on the first call.
     */
    boolean listenersRegistered = false;
    final boolean debugFlag = false;
    String appId = null;

    /**
     * Open waiting views keyed by the callback id of the call that created them. The map is
     * created lazily on the first WaitingView action.
     */
    HashMap<String, WaitingView> waitingViews = null;

    /**
     * Non-null while a date dialog is showing. A second pickDate call is refused while it is set.
     * The dismiss listener uses it to tell a cancel from a confirmed pick, because confirming
     * clears it first.
     */
    DatePickerDialog datePicker = null;
    /**
     * Same role as datePicker, for the time dialog.
     */
    TimePickerDialog timePicker = null;
    /**
     * Values from the last onDateSet and onTimeSet calls. They are read on API 21 and above when
     * the positive button is pressed, and reset to zero when a picker closes.
     */
    int pickYear;
    int pickMonth;
    int pickDay;
    int pickHour;
    int pickMinute;
    /**
     * Dialog kinds for showDialog: alert shows one button and returns an empty result, confirm
     * returns the button index, and prompt returns the index together with the typed text.
     */
    final byte alertType = 0;
    final byte confirmType = 1;
    final byte promptType = 2;
    /**
     * Feature views created by createView, keyed by the view id the script supplied. execute finds
     * them again by callback id when the feature name is neither UI nor NWindow.
     */
    HashMap<String, FeatureView> featureViews = new HashMap<String, FeatureView>();

    /* 窗口Z轴排序 */
    class ZIndexComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareZIndex((NWindow)lhs,(NWindow)rhs);
        }

        /**
         * Ascending by zIndex, so the topmost window ends up last in a sorted list; e.g. zIndex 3
         * against 1 gives 2, which places the zIndex 1 window first.
         */
        public int compareZIndex(NWindow lhs, NWindow rhs) {
            return lhs.zIndex - rhs.zIndex;
        }

    }
    private ZIndexComparator zIndexComparator = new ZIndexComparator();
    /**
     * Loading the class map here gives the static createFeatureView a map to look services up in.
     */
    UIFeature(AbsMgr mgr, String appId) {
        manager = mgr;
        this.appId = appId;
        loadFeatureClassMap();
    }

    /**
     * 根据nwindow 的zIndex值在appwindows 中的位置
     * 找到符合符合当前window 层次的位置
     *
     * */
    int findInsertIndex(NWindow insert_win) {
        // Scans from the end for the last window whose zIndex is not above the new one and returns
        // the slot just after it, so equal values keep arrival order; e.g. zIndexes [0,2,2,5] with
        // a new 2 give 3. When every window has a higher zIndex the loop finds nothing and the
        // list size is returned. appWindows must be non-null.
        int j= appWindows.size();
        for (int i = j-1; i >=0; i--) {
            NWindow temp = appWindows.get(i);
            if (temp.zIndex <= insert_win.zIndex) {
                return  i + 1;
            }
        }
        return j;
    }

    /**
     * Creates and stores the app's list on first use and skips a window already present. It then
     * re-sorts both lists; Collections.sort is stable, so the index argument only decides order
     * among equal zIndex values.
     */
    void addWindow(String appid, NWindow nWin, int index) {
        if (appWindows == null) {
            appWindows = new ArrayList<NWindow>(2);
            windowsByAppId.put(appid, appWindows);
        }
        if (!appWindows.contains(nWin)) {
            appWindows.add(index, nWin);
        }
        sortWindowsByZIndex();
    }

    /**
     * Walks appWindows from the end, which after sorting holds the highest zIndex. It offers the
     * event only to visible windows without a parentWindow and stops at the first whose
     * executeEvent returns true. With no app list yet it returns false.
     */
    private boolean dispatchBaseEvent(String key, SysEventType keyType, String args,
                                   boolean extraParam) {
        if (appWindows != null) {
            int windowCount = appWindows.size();
            Logger.d("nwindowmgr", "syncExecBaseEvent windowCount = " + windowCount);
            for (int i = windowCount - 1; i >= 0; i--) {
                NWindow window = appWindows.get(i);
                if (window != null && window.parentWindow == null && window.visible) {
                    if (window.executeEvent(key, args, extraParam)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根據NWindow的zIndex 值排序
     * 并通知WindowMgr
     *
     */
    void sortWindowsByZIndex() {
        Logger.d("Map_Path", "sortNWindowByZIndex beign");
        ArrayList<NWindow> old = allWindows;
        // Both lists are re-sorted on every call, and the stable sort keeps windows with equal
        // zIndex in their relative order.
        Collections.sort(allWindows, zIndexComparator);
        Collections.sort(appWindows, zIndexComparator);
        // The window manager is told only after both sorts have finished.
        manager.processEvent(IMgr.MgrType.WindowMgr, 26, null);

    }

    /**
     * Adds to allWindows only and does not sort. Membership in appWindows is handled separately by
     * addWindow.
     */
    private void registerWindow(NWindow subWindow) {
        if (!allWindows.contains(subWindow)) {
            allWindows.add(subWindow);
        }
    }

    /**
     * pJsArgs[0] must hold a JSON array [featureName, action, [callbackId, args]]; e.g.
     * ["UI","alert",["cb1",["Hi","js2","Title","OK"]]] shows an alert with message Hi that calls
     * back on js2. Exceptions are logged and not rethrown.
     */
    public String execute(IWebview pWebview, String pActionName, String[] pJsArgs) {
        String result = null;
        try {
            JSONArray jsArgsAll = JSONUtil.createJSONArray(pJsArgs[0]);
            String featureName = JSONUtil.getString(jsArgsAll, 0);
            String featureAction = JSONUtil.getString(jsArgsAll, 1);
            JSONArray jsArgs = JSONUtil.getJSONArray(jsArgsAll, 2);
            // The first inner element is more than a callback id: NWindow actions match it against
            // window hashes and uuids, and other feature names use it as a feature view id.
            String callbackID = JSONUtil.getString(jsArgs, 0);
            JSONArray argsJson = JSONUtil.getJSONArray(jsArgs, 1);
            IApp app = pWebview.obtainFrameView().obtainApp();
            String appid = app.obtainAppId();
            /* 注册按键事件监听 */
            if (listenersRegistered == false) {
                app.registerSysEventListener(this, SysEventType.OnKeyUp);
                app.registerSysEventListener(this, SysEventType.OnKeyDown);
                app.registerSysEventListener(this, SysEventType.onKeyLongPress);
                app.registerSysEventListener(this, SysEventType.onStop);
                listenersRegistered = true;
            }
            // Switches appWindows to the calling app's list, and every helper later in this call
            // works on that list.
            appWindows = windowsByAppId.get(appid);
            if (appWindows == null) {
                /* 获取应用的FrameView，获取不到时使用pWebview对应的FrameView */
                IFrameView curFv = (IFrameView) manager.processEvent(IMgr.MgrType.WindowMgr, 9,
                        appid);
                if (curFv == null) {
                    curFv =  pWebview.obtainFrameView();
                }
                // The launch window's uuid is its frame view's hash code as a string, the same
                // form findWindow compares as frameHash.
                String uuid = String.valueOf(curFv.hashCode());
                IWebview wv = curFv.obtainWebView();
                String url = wv.obtainUrl();
                JSONObject json = null;
                if (curFv != null && ((AdaFrameView)curFv).obtainFrameOptions() != null) {
                    json = ((AdaFrameView)curFv).obtainFrameOptions().mJsonViewOption;
                }
                String webviewId = wv.obtainFrameId();
                if (PdrUtil.isEmpty(webviewId)) {
                    webviewId = appid; // 为空时使用appid
                }
                // The first window of an app is marked as launch, visible and attached. It listens
                // to its frame view's events and goes in at index 0 of the new list.
                NWindow mainWindow = new NWindow(this, url, webviewId, uuid, json);
                mainWindow.isLaunch = true;
                mainWindow.init(curFv.getContext(), this, curFv.obtainWebView(), uuid, json);
                mainWindow.visible = true;
                mainWindow.attached = true;
                ((AdaFrameView)curFv).addFrameViewListener(mainWindow);
                mainWindow.bindFrameView(curFv, webviewId);// 绑定FrameView
                registerWindow(mainWindow);
                addWindow(appid, mainWindow, 0);
            }
            // UI actions are handled here. NWindow actions go to windows, and any other feature
            // name goes to the feature view stored under callbackID.
            if (PdrUtil.isEquals("UI", featureName)) {
                if ("closeSplashscreen".equals(featureAction)) {
                    manager.processEvent(IMgr.MgrType.WindowMgr, 11,
                            pWebview.obtainFrameView());
                } else if ("setFullscreen".equals(featureAction)) {
                    // setFullscreen, setUserAgent and the cookie actions read their values from
                    // jsArgs itself, the position where other actions carry the callback id.
                    String isFull = JSONUtil.getString(jsArgs, 0);
                    manager.processEvent(IMgr.MgrType.WindowMgr, 15,
                            String.valueOf(isFull));
                } else if ("isFullScreen".equals(featureAction)) {
                    // Reports the cached BaseInfo.sFullScreen flag, wrapped as a JS value.
                    String isFull = String.valueOf(BaseInfo.sFullScreen);
                    result = JSUtil.wrapJsVar(isFull, false);
                } else if ("setUserAgent".equals(featureAction)) {
                    String uaStr = JSONUtil.getString(jsArgs, 0);
                    String visableStr = JSONUtil.getString(jsArgs, 1);
                    // The agent is stored in the app config under useragent and h5plus and is also
                    // set on the calling webview at once.
                    app.setConfigProperty("useragent", uaStr);
                    app.setConfigProperty("h5plus", visableStr);
                    pWebview.setWebviewProperty("User-Agent", uaStr);
                } else if ("getUserAgent".equals(featureAction)) {
                    result = pWebview.getWebviewProperty("User-Agent");
                } else if ("setCookie".equals(featureAction)) {
                    pWebview.setWebviewProperty(JSONUtil.getString(jsArgs, 0), JSONUtil.getString(jsArgs, 1));
                } else if ("getCookie".equals(featureAction)) {
                    result = pWebview.getWebviewProperty(JSONUtil.getString(jsArgs, 0));
                } else if ("removeAllCookie".equals(featureAction)) {
                    // Cookie removal failures are printed and ignored, so the script receives no
                    // error.
                    try {
                        CookieManager.getInstance().removeAllCookie();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("removeSessionCookie".equals(featureAction)) {
                    try {
                        CookieManager.getInstance().removeSessionCookie();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if ("pickDate".equals(featureAction)) {
                    showDatePicker(pWebview, JSONUtil.getString(argsJson, 0), JSONUtil.getJSONObject(argsJson, 1));
                } else if ("pickTime".equals(featureAction)) {
                    showTimePicker(pWebview, JSONUtil.getString(argsJson, 0), JSONUtil.getJSONObject(argsJson, 1));
                } else if ("actionSheet".equals(featureAction)) {
                    // actionSheet arguments are [options, callbackId], the reverse of the pickers'
                    // [callbackId, options].
                    String jsId = JSONUtil.getString(argsJson, 1);
                    showActionSheet(JSONUtil.getJSONObject(argsJson, 0), jsId, pWebview);
                } else if ("alert".equals(featureAction)) {
                    String message = JSONUtil.getString(argsJson, 0);
                    String jsId = JSONUtil.getString(argsJson, 1);
                    String title = JSONUtil.getString(argsJson, 2);
                    // alert passes a one-element button array; showDialog replaces an empty label
                    // with the platform OK text.
                    showDialog(alertType, title, null, message, new String[] { JSONUtil.getString(argsJson, 3) }, null,
                            pWebview, jsId);
                } else if ("confirm".equals(featureAction)) {
                    String message = JSONUtil.getString(argsJson, 0);
                    String jsId = JSONUtil.getString(argsJson, 1);
                    String title = JSONUtil.getString(argsJson, 2);
                    // Labels are copied from the JSON array. When the array is absent, showDialog
                    // falls back to OK and Cancel.
                    JSONArray array = JSONUtil.getJSONArray(argsJson, 3);
                    String[] buttons = null;
                    if (array != null) {
                        buttons = new String[array.length()];
                        for (int i = 0; i < buttons.length; i++) {
                            buttons[i] = JSONUtil.getString(array, i);
                        }
                    }
                    showDialog(confirmType, title, null, message, buttons, null, pWebview, jsId);
                } else if ("prompt".equals(featureAction)) {
                    String message = JSONUtil.getString(argsJson, 0);
                    String jsId = JSONUtil.getString(argsJson, 1);
                    String title = JSONUtil.getString(argsJson, 2);
                    // tag becomes the hint shown in the prompt's text field.
                    String tag = JSONUtil.getString(argsJson, 3);
                    JSONArray array = JSONUtil.getJSONArray(argsJson, 4);
                    String[] buttons = null;
                    if (array != null) {
                        buttons = new String[array.length()];
                        for (int i = 0; i < buttons.length; i++) {
                            buttons[i] = JSONUtil.getString(array, i);
                        }
                    }
                    showDialog(promptType, title, null, message, buttons, tag, pWebview, jsId);
                }
                else if ("toast".equals(featureAction)) {
                    showToast(app, pWebview, JSONUtil.getString(argsJson, 0), JSONUtil.getJSONObject(argsJson, 1));
                } else if ("findWindowByName".equals(featureAction)) {
                    // Looks a window up by webview id only and returns its JSON string, or null
                    // when no window has that id.
                    NWindow nWin = findWindow(null, null, JSONUtil.getString(argsJson, 0));
                    result = nWin != null ? nWin.toJSONString() : null;
                } else if ("enumWindow".equals(featureAction)) {
                    result = enumWindows();
                } else if ("getLaunchWebview".equals(featureAction)) {
                    // Returns the first window flagged isLaunch in allWindows order directly. If
                    // there is none, result stays null.
                    int size = allWindows.size();
                    for (int i = 0; i < size; i++) {
                        NWindow nw = allWindows.get(i);
                        if (nw.isLaunch) {
                            return nw.toJSONString();
                        }
                    }
                } else if ("currentWebview".equals(featureAction)) {
                    // The caller's own NWindow is the one whose frame view equals the caller's
                    // frame view.
                    result = findWindowByView(pWebview.obtainFrameView()).toJSONString();
                } else if ("createView".equals(featureAction)) {
                    String servicename = JSONUtil.getString(argsJson, 0);
                    String viewID = JSONUtil.getString(argsJson, 1);
                    // The service name picks the class from featureClassMap. The view is stored
                    // under the script's view id before init, so later calls that pass that id as
                    // callback id reach it.
                    FeatureView fv = createFeatureView(servicename);
                    JSONObject json = JSONUtil.getJSONObject(argsJson, 2);
                    String jsId = JSONUtil.getString(argsJson, 3);
                    fv.callbackIds.put(pWebview, jsId);
                    putFeatureView(viewID, fv);
                    fv.init(manager.getContext(), this, pWebview, viewID, json);
                } else if ("setcallbackid".equals(featureAction)) {
                    String jsId = JSONUtil.getString(argsJson, 0);
                    // callbackID is tried both as a frame hash and as a uuid. The matching window
                    // records which callback id to use for this webview.
                    NWindow nw = findWindow(callbackID, callbackID, null);
                    if (nw != null) {
                        nw.callbackIds.put(pWebview, jsId);
                    }
                } else if ("WaitingView".equals(featureAction)) {
                    String style = JSONUtil.getString(argsJson, 0);
                    JSONObject options = JSONUtil.getJSONObject(argsJson, 1);
                    String tips = JSONUtil.getString(argsJson, 2);
                    // Each waiting view is keyed by this call's callbackID, which
                    // WaitingView_close and WaitingView_setTitle later pass to find it.
                    WaitingView view = new WaitingView(this, pWebview, style, options, tips);
                    if (waitingViews == null) {
                        waitingViews = new HashMap<String, WaitingView>();
                    }
                    view.id = callbackID;
                    waitingViews.put(callbackID, view);
                } else if ("closeWaiting".equals(featureAction)) {
                    if (waitingViews != null) {
                        // Closes every waiting view held here, whichever page opened it, and then
                        // empties the map.
                        for (WaitingView view : waitingViews.values()) {
                            view.close();
                        }
                        waitingViews.clear();
                    }
                } else if ("WaitingView_close".equals(featureAction)) {
                    if (waitingViews != null) {
                        // Removing before closing means a repeated close with the same id finds
                        // nothing and does nothing.
                        WaitingView view = waitingViews.remove(callbackID);
                        if (view != null) {
                            view.close();
                        }
                    }
                } else if ("WaitingView_setTitle".equals(featureAction)) {
                    if (waitingViews != null) {
                        WaitingView view = waitingViews.get(callbackID);
                        if (view != null) {
                            String title = JSONUtil.getString(argsJson, 0);
                            view.setTitle(title);
                        }
                    }
                } else if ("debug".equals(featureAction)) {
                }
            }
            else if (PdrUtil.isEquals("NWindow", featureName)) {
                if ("NWindow".equals(featureAction)) {
                    // Creates a child window with the caller's own NWindow as parent. argsJson
                    // holds [url, options, subCallbackId, unused here, extras, openArgs].
                    NWindow nw = findWindowByView(pWebview.obtainFrameView());
                    String webview_url = argsJson.getString(0);
                    JSONObject json = JSONUtil.getJSONObject(argsJson, 1);
                    String subcallbackid = argsJson.getString(2);
                    JSONObject extrajson = JSONUtil.getJSONObject(argsJson, 4);
                    JSONArray nwArgs = JSONUtil.getJSONArray(argsJson, 5);
                    String webview_name = "";
                    // Without options an empty JSON object is used and the name stays empty;
                    // otherwise the name comes from options.name.
                    if (json == null) {
                        json = new JSONObject("{}");
                    } else {
                        webview_name = JSONUtil.getString(json, "name");
                    }
                    NWindow newWindow = createNWindow(pWebview, app, webview_url, webview_name, callbackID, json,
                            extrajson, nwArgs);
                    nw.addChildWindow(newWindow);
                    newWindow.callbackIds.put(pWebview, subcallbackid); // 与子webview建立关联
                    // 解析并应用transition和transform
                    AnimOptions in = ((AdaFrameItem)newWindow.frameView).getAnimOptions();
                    ViewOptions vo = ((AdaFrameItem)newWindow.frameView).obtainFrameOptions();
                    newWindow.hasBackground = vo.hasBackground();
                    in.parseTransition(vo.transition);
                    in.parseTransform(vo.transform);
                }
                else {
                    // Any other NWindow action goes to the window matched by callbackID as frame
                    // hash or uuid, and that window computes the result.
                    NWindow nw = findWindow(callbackID, callbackID, null);
                    result = nw.execute(pWebview, featureAction, argsJson);
                }

            }
            else {
                // Other feature names go to the FeatureView that createView stored under the id
                // now passed as callbackID.
                FeatureView fv = getFeatureView(callbackID);
                result = fv.execute(pWebview, featureAction, argsJson);
            }
        } catch (Exception e) {
            // Logs the action name and raw arguments. The caller then receives null or whatever
            // result was set before the failure.
            Logger.e("nwindowmgr", "pActionName=" + pActionName + ";pJsArgs=" + pJsArgs[0]);
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Only drops the map entry; it does not call close on the view.
	 */
	void removeWaitingView(String id) {
        waitingViews.remove(id);
	}

	/**
	 * Options are icon (a path resolved against the page URL), duration, align (left or right,
	 * otherwise centred) and verticalAlign (top or bottom, with any other value centring
	 * vertically).
	 */
	private void showToast(IApp app, IWebview webview, String message, JSONObject jsonOpts) {
		Bitmap icon = null;
		// Only "long", in any case, selects the long duration.
		int duration = Toast.LENGTH_SHORT;
		int gravity = Gravity.CENTER_HORIZONTAL;
		// The default is bottom, centred horizontally.
		int verticalGravity = Gravity.BOTTOM;
		if (jsonOpts != null) {
			String resPath;
			// The icon is decoded unscaled from the absolute path. A failed decode leaves icon
			// null, and the toast shows text only.
			if (!jsonOpts.isNull("icon")) {
				resPath = JSONUtil.getString(jsonOpts, "icon");
				String iconPath = app.convert2AbsFullPath(webview.obtainFullUrl(), resPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inScaled = false;
				icon = BitmapFactory.decodeFile(iconPath, opts);
			}
			if (!jsonOpts.isNull("duration") && "long".equals(JSONUtil.getString(jsonOpts, "duration").toLowerCase())) {
				duration = Toast.LENGTH_LONG;
			}

			// Any align value other than left or right keeps horizontal centring.
			if (!jsonOpts.isNull("align")) {
				resPath = JSONUtil.getString(jsonOpts, "align");
				if ("left".equals(resPath)) {
					gravity = Gravity.LEFT;
				} else if ("right".equals(resPath)) {
					gravity = Gravity.RIGHT;
				}
			}
			if (!jsonOpts.isNull("verticalAlign")) {
				resPath = JSONUtil.getString(jsonOpts, "verticalAlign");
				if ("top".equals(resPath)) {
					verticalGravity = Gravity.TOP;
				} else if ("bottom".equals(resPath)) {
					verticalGravity = Gravity.BOTTOM;
				} else {
					verticalGravity = Gravity.CENTER_VERTICAL;
				}
			}
		}
        Toast toast = Toast.makeText(manager.getContext(), message, duration);
        View toastView = toast.getView();
		// The icon is inserted as child 0 of the toast's own view, ahead of its message view.
		if (icon != null) {
			ImageView imageView = new ImageView(manager.getContext());
			imageView.setImageBitmap(icon);
			((ViewGroup) toastView).addView(imageView, 0);
		}
		// Vertical and horizontal gravity are OR-ed, e.g. TOP | LEFT, and the toast's existing x
		// and y offsets are kept.
		toast.setGravity(verticalGravity |gravity, toast.getXOffset(), toast.getYOffset());
		toast.setDuration(duration);
		toast.show();
}

    /**
     * Asks the window manager for a new frame view with the resolved URL and options. It loads the
     * URL only when one was given, then binds and initialises the window, and finally hides and
     * detaches the frame view. The uuid is the caller's callbackID, which later NWindow actions
     * use to find the window.
     */
    private NWindow createNWindow(IWebview webview, IApp app, String webview_url, String webview_name, String uuid , JSONObject json,
                                  JSONObject extras, JSONArray nwArgs) {
        boolean loadUrl = true;
        if (PdrUtil.isEmpty(webview_url)) {
            loadUrl = false;
        }
        // The relative URL is resolved against the opener's full URL, and that resolved form is
        // what gets loaded.
        String realpath = app.convert2WebviewFullPath(webview.obtainFullUrl(), webview_url);
        NWindow newWindow = new NWindow(this, webview_url, webview_name, uuid, json);
        newWindow.extras = extras;
        // Request array for the window manager: slot 0 holds byte 0, slot 1 the app, slot 2 [path,
        // options] and slot 4 the new window. Slot 3 stays null.
        Object[] resultObjs = new Object[5];
        resultObjs[0] = (byte) 0;
        resultObjs[1] = app;
        Object[] inParams = new Object[2];
        inParams[0] = realpath;
        inParams[1] = json;
        resultObjs[2] = inParams;
        resultObjs[4] = newWindow;
        IFrameView mainView = (IFrameView) manager.processEvent(IMgr.MgrType.WindowMgr, 3,
                resultObjs);
        // openArgs and the opener webview are stored only when the script passed arguments.
        if (nwArgs != null) {
            newWindow.openArgs = nwArgs;
            newWindow.openerWebview = webview;
        }
        // setNeedRender gets true only for render "always"; any other value sets false, and
        // without the key it is left untouched.
        if (json != null &&json.has("render")) {
            mainView.setNeedRender(PdrUtil.isEquals(json.optString("render","visible"),"always"));
        }
        if (loadUrl) {
            mainView.obtainWebView().loadUrl(realpath);
        }
        newWindow.bindFrameView(mainView, webview_name);
        newWindow.init(webview.getContext(), this, mainView.obtainWebView(), uuid, json);
        // The new frame view starts invisible and, on API 11 and above, detached, so creating a
        // window does not show it.
        mainView.obtainMainView().setVisibility(View.INVISIBLE);
        if (DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.HONEYCOMB) {
            /* 3.0 及以上版本，先解除view的attach */
            detachFrameView(mainView);
        }
        registerWindow(newWindow); //注册子窗口
        // Options are applied last, after the frame view is bound and the window is registered.
        newWindow.applyOptions(json, true);
        Logger.d("Map_Path", "createNWindow webview_name=" + webview_name);
        return newWindow;
    }

    /**
     * This helper and removeFrameView only forward the frame view to the window manager, each with
     * its own fixed event code.
     */
    public void detachFrameView(IFrameView frameView) {
        manager.processEvent(IMgr.MgrType.WindowMgr, 8,frameView);
    }

    public void removeFrameView(IFrameView mainView) {
        manager.processEvent(IMgr.MgrType.WindowMgr, 22, mainView);
    }

    /**
     * Compares each registered window's frame view with equals, in allWindows order, and returns
     * null when none matches.
     */
    private NWindow findWindowByView(IFrameView fv) {
        int size = allWindows.size();
        for (int i = 0; i < size; i++) {
            NWindow item = allWindows.get(i);
            if (item.frameView.equals(fv)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A window matches if any one of the three keys matches: the frame view hash as a string, the
     * uuid or the webview id. The first match in allWindows order wins, and the method
     * synchronizes on this object.
     */
    synchronized NWindow findWindow(String frameHash, String uuid, String webviewID) {
        int size = allWindows.size();
        for (int i = 0; i < size; i++) {
            NWindow item = allWindows.get(i);
            String itemFrameHash = String.valueOf(item.frameView.hashCode());
            String itemUuid = item.uuid;
            String itemWebviewId = item.getWebviewId();
            if (PdrUtil.isEquals(frameHash, itemFrameHash)
                    || PdrUtil.isEquals(uuid, itemUuid)
                    || PdrUtil.isEquals(webviewID, itemWebviewId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Joins each window's JSON with commas inside brackets and drops the trailing comma. With no
     * windows the result is "[]".
     */
    private String enumWindows() {
        StringBuffer sb = new StringBuffer("[");
        boolean isAppend = false;
        for (NWindow nw : allWindows) {
            sb.append(nw.toJSONString()).append(",");
            isAppend = true;
        }
        if (isAppend) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Removes the window from the current app's list and from the global list. Removal does not
     * disturb the sorted order.
     */
    void removeWindow(NWindow window) {
        appWindows.remove(window);
        allWindows.remove(window);
    }

    @Override
    public boolean onExecute(SysEventType pEvent, Object pArgs) {
        boolean bRet = false;
        Object[] _args = (Object[])pArgs;
        if (pEvent == SysEventType.OnKeyUp
                || pEvent == SysEventType.OnKeyDown
                || pEvent == SysEventType.onKeyLongPress) {
            // The key code is the first element of the argument array.
            int _keyCode = (Integer)_args[0];
            boolean ret1 = false;
            if (pEvent == SysEventType.OnKeyUp) {
                if (_keyCode == KeyEvent.KEYCODE_BACK) {
                    // The payload is a JS object literal; e.g. back gives
                    // {keyType:'back',keyCode:4}.
                    ret1 = dispatchBaseEvent("back", pEvent,
                            String.format("{keyType:'%s',keyCode:%d}", "back", _keyCode),
                            false);
                } else if (_keyCode == KeyEvent.KEYCODE_MENU) {
                    ret1 = dispatchBaseEvent("menu", pEvent,
                            String.format("{keyType:'%s',keyCode:%d}", "menu", _keyCode),
                            false);
                } else if (_keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    ret1 = dispatchBaseEvent("volumeup", pEvent,
                            String.format("{keyType:'%s',keyCode:%d}", "volumeup", _keyCode),
                            false);
                } else if (_keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    ret1 = dispatchBaseEvent("volumedown", pEvent,
                            String.format("{keyType:'%s',keyCode:%d}", "volumedown",
                                    _keyCode), false);
                } else if (_keyCode == KeyEvent.KEYCODE_SEARCH) {
                    ret1 = dispatchBaseEvent("search", pEvent,
                            String.format("{keyType:'%s',keyCode:%d}", "search", _keyCode),
                            false);
                }
            }
            String eventName = null;
            if (pEvent == SysEventType.OnKeyUp) {
                eventName = "keyup";
            } else if (pEvent == SysEventType.OnKeyDown) {
                eventName = "keydown";
            } else if (pEvent == SysEventType.onKeyLongPress) {
                eventName = "longpressed";
            }
            // The generic dispatch runs even when the named one was consumed, so a window can
            // receive both events for one key up.
            boolean ret2 =  dispatchBaseEvent(eventName, pEvent,
                    String.format("{keyType:'%s',keyCode:%d}", eventName, _keyCode),
                    false);
            bRet = ret1 || ret2;
        } else if (pEvent == SysEventType.onStop) {
            // onDispose is called before dispose on each window's frame item.
            int size = allWindows.size();
            for (int i = 0; i < size; i++) {
                NWindow nw = allWindows.get(i);
                nw.getFrameItem().onDispose();
                nw.getFrameItem().dispose();
            }
            bRet = true;
        }
        return bRet;
    }

    /**
     * Options give start, end and initial year, month and day, plus an optional title. Months go
     * to the dialog unchanged, which the platform treats as 0-based. A confirmed pick returns
     * midnight GMT of that day in epoch milliseconds.
     */
    private void showDatePicker(final IWebview pWebview, final String jsId, JSONObject json) {
        if (datePicker != null) { //已有日期选择框时直接返回错误
            JSUtil.execCallback(pWebview, jsId, DOMException.toJSON(5, ""), JSUtil.ERROR, true, false);
            return;
        }
        final Activity activity = pWebview.getActivity();
        int sY = JSONUtil.getInt(json, "startYear");
        int sMon = JSONUtil.getInt(json, "startMonth");
        int sDay = JSONUtil.getInt(json, "startDay");
        int eY = JSONUtil.getInt(json, "endYear");
        int eMon = JSONUtil.getInt(json, "endMonth");
        int eDay = JSONUtil.getInt(json, "endDay");
        int y = JSONUtil.getInt(json, "setYear");
        int mon = JSONUtil.getInt(json, "setMonth");
        int day = JSONUtil.getInt(json, "setDay");
        if (y == 0) { // 如果没有设置首先日期,则默认为当前时间
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            y = cal.get(Calendar.YEAR);
            mon = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }
        // A title option is set on the dialog and also stops the superclass date-changed call
        // below.
        boolean title_flag = false;
        if (json != null) {
            if ( !json.isNull("title")) {
                title_flag = true;
            }
        }
        Calendar cal = new GregorianCalendar();
        final boolean title = title_flag;
        // The initial values are copied into finals so the anonymous subclass can seed its own
        // tracking fields.
        final int year = y, month = mon, date = day;
        final DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pickYear = year;
                pickMonth = monthOfYear;
                pickDay = dayOfMonth;
            }
        }, y, mon, day) {
            // Tracks the date as the spinners move. These values are used below API 21 instead of
            // pickYear, pickMonth and pickDay.
            int _year = year, _month = month, _date = date;

            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                _year = year;
                _month = month;
                _date = day;

                // The superclass call is skipped when a title was given and on release strings
                // 4.0.3 and 4.0.4. The tracked fields are updated either way.
                if (!title && !DeviceInfo.sVersion_release.equals("4.0.3") && !DeviceInfo.sVersion_release.equals("4.0.4")) {
                    super.onDateChanged(view, year, month, day);
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                // Cancel comes here too; only the positive button confirms, and Cancel ends in
                // onDismiss.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Midnight GMT of the chosen day; e.g. 2015, month 0, day 1 gives 1420070400000.
                Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                // From API 21 the values set by the listener are used; on earlier levels the
                // values tracked in onDateChanged are used.
                if (DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.LOLLIPOP) {
                    c.set(pickYear, pickMonth, pickDay, 0, 0, 0);
                } else {
                    c.set(_year, _month, _date, 0, 0, 0);
                }
                c.set(Calendar.MILLISECOND, 0);
                long timestamp = c.getTime().getTime();
                JSUtil.execCallback(pWebview, jsId, String.valueOf(timestamp), JSUtil.OK, true, false);
                // Clearing datePicker here, before the dialog dismisses, stops the dismiss
                // listener from also sending a cancel error.
                resetDatePicker();
            }
        };
        // Limits are set only on API 11 and above, with a start year after 1900 and an end
        // strictly after the start; e.g. start and end both 2000, month 0, day 1 set no limits.
        if (DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.HONEYCOMB && sY > 1900 &&  (
                eY >sY ||
                (eY == sY && (eMon > sMon || (eMon == sMon && eDay > sDay)))
                )) {
            cal.set(Calendar.YEAR, sY);
            cal.set(Calendar.MONTH, sMon);
            cal.set(Calendar.DAY_OF_MONTH, sDay);
            picker.getDatePicker().setMinDate(cal.getTimeInMillis());
            cal.set(Calendar.YEAR, eY);
            cal.set(Calendar.MONTH, eMon);
            cal.set(Calendar.DAY_OF_MONTH, eDay);
            picker.getDatePicker().setMaxDate(cal.getTimeInMillis());
        }
        // Any dismiss while datePicker is still set, such as Cancel or back, reports error code 5
        // to the script.
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (datePicker != null) {
                    JSUtil.execCallback(pWebview, jsId, DOMException.toJSON(5, ""), JSUtil.ERROR, true, false);
                    resetDatePicker();
                }
            }
        });
        if (title) {
            picker.setTitle(JSONUtil.getString(json, "title"));
        }
        picker.show();
        datePicker = picker;
    }

    /**
     * Clears the dialog reference and the listener values together, so the next dialog starts
     * fresh.
     */
    private void resetDatePicker() {
        datePicker = null;
        pickYear = 0;
        pickMonth = 0;
        pickDay = 0;
    }
    private void resetTimePicker() {
        timePicker = null;  
        pickHour  = 0;  
        pickMinute = 0;
    }
    /**
     * Shows a time dialog in 24-hour mode or not according to is24Hour, with an optional fixed
     * title. Confirming returns the current moment with hour and minute replaced, in epoch
     * milliseconds.
     */
    private void showTimePicker(final IWebview pWebview, final String jsId, JSONObject json) {
        if (timePicker != null) {//已有时间选择框时直接返回错误
            JSUtil.execCallback(pWebview, jsId, DOMException.toJSON(5, ""), JSUtil.ERROR, true, false);
            return;
        }
        final Activity activity = pWebview.getActivity();
        boolean title_flag = false;
        if (json != null) {
            if ( !json.isNull("title")) {
                title_flag = true;
            }
        }
        final boolean title = title_flag;
        boolean is24_hour = PdrUtil.parseBoolean(JSONUtil.getString(json, "is24Hour"), true, false); // 判断是否时24小时制
        String timestr = JSONUtil.getString(json, "time");
        String min = JSONUtil.getString(json, "__minutes");
        String hour = JSONUtil.getString(json, "__hours");
        int _hour = 0, _minute = 0;
        // Without __hours the current time is used; the dialog takes the hour as 0–23 in either
        // mode. Whenever __hours is given, __minutes must be a number too, or parseInt throws.
        if (PdrUtil.isEmpty(hour)) {
            Calendar cal = new GregorianCalendar();
            if (!PdrUtil.isEmpty(timestr)) {
            }
            _hour = cal.get(Calendar.HOUR_OF_DAY);
            _minute = cal.get(Calendar.MINUTE);
        } else {
            _hour = Integer.parseInt(hour);
            _minute = Integer.parseInt(min);
        }
        final int initHour = _hour,
                initMinute = _minute;
        final TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                pickHour = hourOfDay;
                pickMinute = minute;
            }
        }, _hour, _minute, is24_hour) {
            // Tracks the spinner value for API levels below 21.
            int _hour = initHour, _minute = initMinute;

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                _hour = hourOfDay;
                _minute = minute;
                // Without a title option the title follows the spinner; e.g. 09:05 shows as 9:5
                // because the numbers are not zero-padded.
                if (!title) {
                    setTitle(hourOfDay + ":" + minute);
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Starts from now and replaces only hour and minute, so the date, seconds and
                // milliseconds come from the moment of confirmation.
                Date date = new Date();
                if (DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.LOLLIPOP) {
                    date.setHours(pickHour);
                    date.setMinutes(pickMinute);
                } else {
                	date.setHours(_hour);
                	date.setMinutes(_minute);
                }

                JSUtil.execCallback(pWebview, jsId, String.valueOf(date.getTime()), JSUtil.OK, true, false);
                // As with the date dialog, clearing timePicker first keeps the dismiss listener
                // from sending an error.
                resetTimePicker();
            }
        };
        if (title) {
            dialog.setTitle(JSONUtil.getString(json, "title"));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel or back while timePicker is set reports error code 6, where the date
                // dialog uses 5.
                if (timePicker != null) {
                    JSUtil.execCallback(pWebview, jsId, DOMException.toJSON(6, ""), JSUtil.ERROR, true, false);
                    resetTimePicker();
                }
            }
        });
        dialog.show();
        timePicker = dialog;
    }

    /**
     * title, cancel and buttons are read separately, so a missing key only leaves that value null.
     * Without a buttons array no sheet is shown and no callback is made.
     */
    private void showActionSheet(JSONObject properties, String jsId, IWebview webview) {
        String title = null;
        try {
            title = properties.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cancel = null;
        try {
            cancel = properties.getString("cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = properties.getJSONArray("buttons");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            ActionSheetCallback callback = new ActionSheetCallback(this, webview, jsId);
            Activity activity = webview.getActivity();
            // The action sheet theme is set on the activity before the sheet is built from the
            // webview's context.
            activity.setTheme(RInformation.ACTS_STYLE_ActionSheetStyleIOS7);
            ActionSheet actionSheet = new ActionSheet(webview.getContext());
            if (actionSheet != null) {
                actionSheet.setCancelButton(cancel);
                actionSheet.setTitle(title);
                actionSheet.setButtons(jsonArray);
                actionSheet.setListener(callback);
                actionSheet.setCancelable(true);
                actionSheet.show();
            }
        }
    }

    /**
     * Alert shows one button and calls back with an empty result. Confirm and prompt show up to
     * three buttons that each report their index, and prompt adds the text as
     * {index:n,message:text}. Back reports index -1 for both.
     */
    private void showDialog(final byte diaType, final String title, String className, final String message, String[] buttons,
                            String tag, final IWebview pWebView, final String callback) {
        Activity activity = pWebView.getActivity();
        if (diaType == alertType) {
            final AlertDialog alert = new AlertDialog.Builder(activity).create();
            // An empty first label is replaced with the platform OK string, changing the array in
            // place.
            if (buttons != null && PdrUtil.isEmpty(buttons[0])) {
                buttons[0] = AndroidResources.getString(android.R.string.ok);
            }
            if (!PdrUtil.isEmpty(title)) {
                alert.setTitle(title);
            }
            // Touches outside the dialog do not close it.
            alert.setCanceledOnTouchOutside(false);
            alert.setMessage(message);
            alert.setButton(buttons[0], new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    JSUtil.execCallback(pWebView, callback, "", JSUtil.OK, false, false);
                }
            });
            alert.show();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(message);
            final EditText mEditText;
            if (diaType == promptType) {
                mEditText = new EditText(activity);
                if (tag != null) {
                    mEditText.setHint(tag);
                }
                dialog.setView(mEditText);//设置dialog内容
                // Moves the cursor to the end of the field's text.
                CharSequence text = mEditText.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            } else {
                mEditText = null;
            }
            if (!PdrUtil.isEmpty(title)) {
                dialog.setTitle(title);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(message);
            if (buttons == null)
                buttons = new String[] { AndroidResources.getString(android.R.string.ok), AndroidResources.getString(android.R.string.cancel) };
            // Buttons map by position: the first goes to setButton (positive), the second to
            // setButton3 (neutral) and the third to setButton2 (negative). Any beyond three are
            // ignored.
            for (int i = 0; i < buttons.length && i < 3; i++) {
                // index is the position in the script's array, not Android's which value, and it
                // is what the callback reports.
                final int index = i;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (diaType == promptType) {
                            String text = mEditText.getText().toString();
                            // The text is made JSON-safe before it is spliced into the object
                            // literal.
                            text = JSONUtil.toJSONableString(text);
                            JSUtil.execCallback(pWebView, callback, "{index:" + index + ",message:" + text + "}", JSUtil.OK, true, false);
                        }
                        if (diaType == confirmType) {
                            JSUtil.execCallback(pWebView, callback, String.valueOf(index), JSUtil.OK, true, false);
                        }
                        dialog.dismiss();
                    }
                };
                if (i == 0) {
                    dialog.setButton(buttons[i], listener);
                } else if (i == 1){
                    dialog.setButton3(buttons[i], listener);
                } else if (i ==2) {
                    dialog.setButton2(buttons[i], listener);
                }
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts on back only at key up and only while AndroidResources.sIMEAlive is
                    // false.
                    if (event.getAction() == KeyEvent.ACTION_UP && !AndroidResources.sIMEAlive
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (diaType == promptType) {
                            String text = mEditText.getText().toString();
                            text = JSONUtil.toJSONableString(text);
                            JSUtil.execCallback(pWebView, callback, "{index:-1,message:" + text + "}", JSUtil.OK, true, false);
                        }
                        if (diaType == confirmType) {
                            JSUtil.execCallback(pWebView, callback, String.valueOf(-1), JSUtil.OK, true, false);
                        }
                        dialog.dismiss();
                        // Returning true consumes the back key, so the dialog's default handling
                        // of it does not also run.
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
            // 非 Flyme 系统时，弹出输入法
            if (!Build.FINGERPRINT.toLowerCase().contains("flyme")) {
                DeviceInfo.showIME(mEditText);
            }
        }
    }

    /**
     * A view id used twice replaces the earlier feature view.
     */
    private void putFeatureView(String viewID, FeatureView featureEntry) {
        featureViews.put(viewID, featureEntry);
    }

    FeatureView getFeatureView(String viewID) {
        return featureViews.get(viewID);
    }

    /**
     * Looks the class name up by the lower-cased service name and creates it with its no-argument
     * constructor. An empty name, a class that cannot be found or an object that is not a
     * FeatureView gives null.
     */
    public static FeatureView createFeatureView(String servicename) {
        FeatureView feature = null;
        if (!PdrUtil.isEmpty(servicename)) {
            try {
                Object obj = Class.forName(featureClassMap.get(servicename.toLowerCase())).newInstance();
                feature = obj instanceof FeatureView ? (FeatureView) obj : null;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return feature;
    }

    /**
     * Replaces the shared static map with the one FeatureMgr returns for this app id.
     */
    private final void loadFeatureClassMap(){
        featureClassMap = (HashMap)manager.processEvent(IMgr.MgrType.FeatureMgr, 4, appId);
    }

    /**
     * Empties the global window list for every app, not only the given one, and drops that app's
     * list. appWindows keeps pointing at the old list until the next execute.
     */
    public void removeAppWindows(String appid) {
        allWindows.clear(); // 清空所有窗口
        windowsByAppId.remove(appid);
    }

}
