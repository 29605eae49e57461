/*
 * Checks the window side of the UI feature: launch-window lookups, creating windows with or
 * without open arguments, show, hide, close and setStyle with their effect on z-order, key events
 * reaching listening pages, views created by service name, calls with unknown ids, and cleanup on
 * stop and exit. Calls go through Example. The feature's lists and NWindow fields are read and set
 * directly to check state that calls cannot show.
 */
package io.dcloud.feature.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import io.dcloud.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.example.Example;
import io.dcloud.host.HostWebview;
import io.dcloud.host.LabelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    Example ex = new Example();
    UIFeature feature;

    @Before
    public void start() throws Exception {
        ex.start();
        feature = ((UIFeatureImpl) ex.ui).feature;
    }

    /** A new window "uuid" named name, child of the launch window; openArgs null leaves it hidden. */
    NWindow open(String uuid, String name, String openArgs) {
        ex.call("[\"NWindow\",\"NWindow\",[\"" + uuid + "\",[\"" + name + ".html\",{\"name\":\"" + name
                + "\"},\"sub-" + uuid + "\",null,null," + openArgs + "]]]");
        return feature.findWindow(null, uuid, null);
    }

    /**
     * Joins the "id" of each window from enumWindow with spaces, in the feature's z-order. For
     * example, "app1 third second".
     */
    String ids() throws Exception {
        JSONArray windows = new JSONArray(ex.call("[\"UI\",\"enumWindow\",[\"x\",[]]]"));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < windows.length(); i++) {
            ids.append(windows.getJSONObject(i).getString("id")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void lookUpsFindTheLaunchWindow() throws Exception {
        String launch = ex.call("[\"UI\",\"getLaunchWebview\",[\"x\",[]]]");
        JSONObject json = new JSONObject(launch);
        assertEquals("app1", json.getString("id"));
        assertEquals(ex.page.obtainUrl(), json.getString("url"));
        // The launch window's uuid is its launch frame's hashCode, written as text.
        assertEquals(String.valueOf(ex.app.launchFrame.hashCode()), json.getString("uuid"));
        assertEquals(launch, ex.call("[\"UI\",\"findWindowByName\",[\"x\",[\"app1\"]]]"));
        assertEquals(launch, ex.call("[\"UI\",\"currentWebview\",[\"x\",[]]]"));
        assertEquals("[" + launch + "]", ex.call("[\"UI\",\"enumWindow\",[\"x\",[]]]"));
        assertNull(ex.call("[\"UI\",\"findWindowByName\",[\"x\",[\"nope\"]]]"));
    }

    @Test
    public void aNewWindowWithOpenArgumentsShowsItselfOnceLoaded() throws Exception {
        // The options give a name, zindex 3, a background and a 300 ms transition.
        // {"from":"index"} becomes the extras, and [] as open arguments makes the window show
        // itself once loaded.
        ex.call("[\"NWindow\",\"NWindow\",[\"w2\",[\"page2.html\",{\"name\":\"second\",\"zindex\":3,"
                + "\"background\":\"#ffffff\",\"transition\":{\"duration\":300}},\"sub2\",null,{\"from\":\"index\"},[]]]]");
        NWindow window = feature.findWindow(null, null, "second");
        HostWebview webview = (HostWebview) window.frameView.obtainWebView();
        assertTrue(window.visible && window.attached && window.hasBackground);
        assertEquals(3, window.zIndex);
        assertEquals(300, window.getFrameItem().getAnimOptions().duration);
        assertEquals(View.VISIBLE, webview.webView.getVisibility());
        assertTrue(ex.host.content.indexOfChild(webview.webView) >= 0);
        // The relative "page2.html" is resolved against the launch page's address.
        assertEquals(ex.page.obtainUrl().replace("index.html", "page2.html"), webview.obtainUrl());
        assertEquals("{\"uuid\":\"w2\",\"id\":\"second\",\"url\":\"page2.html\",\"extras\":{\"from\":\"index\"}}",
                window.toJSONString());
        assertEquals("app1 second", ids());
        assertEquals(feature.findWindow(null, null, "app1"), window.parentWindow);
        // With null open arguments the window stays hidden and its view never enters the content.
        NWindow hidden = open("w3", "third", "null");
        assertFalse(hidden.visible);
        assertEquals(-1, ex.host.content.indexOfChild(hidden.frameView.obtainMainView()));
    }

    @Test
    public void showHideCloseAndSetStyleKeepTheZOrder() throws Exception {
        NWindow second = open("w2", "second", "null");
        NWindow third = open("w3", "third", "null");
        // Showing adds w3 to the app's list. w2 was never shown and stays out.
        ex.call("[\"NWindow\",\"show\",[\"w3\",[]]]");
        assertTrue(third.visible);
        assertTrue(feature.appWindows.contains(third));
        assertFalse(feature.appWindows.contains(second));
        // Both windows started at zIndex 0. Setting 5 moves w2 after them, and -1 then moves it
        // before app1.
        ex.call("[\"NWindow\",\"setStyle\",[\"w2\",[{\"zindex\":5}]]]");
        assertEquals("app1 third second", ids());
        ex.call("[\"NWindow\",\"setStyle\",[\"w2\",[{\"zindex\":-1}]]]");
        assertEquals("second app1 third", ids());
        ex.call("[\"NWindow\",\"hide\",[\"w3\",[]]]");
        assertFalse(third.visible);
        assertEquals(View.INVISIBLE, third.frameView.obtainMainView().getVisibility());
        assertTrue(feature.appWindows.contains(third));
        ex.call("[\"NWindow\",\"addEventListener\",[\"w3\",[\"close\"]]]");
        // Closing fires "close" to the launch page under the callback id "sub-w3" given at
        // creation, with args null. The window also leaves the order, and its WebView is
        // destroyed.
        ex.call("[\"NWindow\",\"close\",[\"w3\",[]]]");
        assertEquals("window.__callback(\"sub-w3\",{status:1,message:{evt:'close',args:null},keepCallback:true});",
                ex.lastScript());
        assertEquals("second app1", ids());
        assertTrue(shadowOf((WebView) third.frameView.obtainMainView()).wasDestroyCalled());
    }

    @Test
    public void keysReachListeningPagesThroughVisibleWindowsOnly() {
        NWindow second = open("w2", "second", "[]");
        // setcallbackid sets the callback id for w2's events to "cb", so the back event reaches
        // the page as "cb".
        ex.call("[\"UI\",\"setcallbackid\",[\"w2\",[\"cb\"]]]");
        ex.call("[\"NWindow\",\"addEventListener\",[\"w2\",[\"back\"]]]");
        assertTrue(ex.key(SysEventType.OnKeyUp, KeyEvent.KEYCODE_BACK));
        assertEquals("window.__callback(\"cb\",{status:1,message:{evt:'back',args:{keyType:'back',keyCode:4}},"
                + "keepCallback:true});", ex.lastScript());
        // Menu has no listener on w2, so the key goes unhandled.
        assertFalse(ex.key(SysEventType.OnKeyUp, KeyEvent.KEYCODE_MENU));
        ex.call("[\"NWindow\",\"addEventListener\",[\"w2\",[\"keydown\"]]]");
        assertTrue(ex.key(SysEventType.OnKeyDown, KeyEvent.KEYCODE_BACK));
        assertTrue(ex.lastScript().contains("{evt:'keydown',args:{keyType:'keydown',keyCode:4}}"));
        // a child is offered keys only through its visible parent, and only while it is visible
        second.parentWindow = null;
        // With no parent link w2 is not a child of app1, and hidden it would not be asked anyway,
        // so the back key finds no listener.
        ex.call("[\"NWindow\",\"hide\",[\"w2\",[]]]");
        assertFalse(ex.key(SysEventType.OnKeyUp, KeyEvent.KEYCODE_BACK));
        second.parentWindow = feature.findWindow(null, null, "app1");
        ex.call("[\"NWindow\",\"show\",[\"w2\",[]]]");
        // w2 is shown and linked again, but its parent is marked invisible, so the key does not
        // get through.
        second.parentWindow.visible = false;
        assertFalse(ex.key(SysEventType.OnKeyUp, KeyEvent.KEYCODE_BACK));
        ex.call("[\"NWindow\",\"removeEventListener\",[\"w2\",[\"back\"]]]");
        second.parentWindow.visible = true;
        // With the parent visible again, w2 no longer listens for "back", so the key is still
        // unhandled.
        assertFalse(ex.key(SysEventType.OnKeyUp, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void createViewMakesTheMappedViewAndRoutesItsCalls() {
        // The service name "Label" maps to LabelView. The options set its text, and "cbl" becomes
        // the launch page's callback id on the view.
        ex.call("[\"UI\",\"createView\",[\"x\",[\"Label\",\"lab1\",{\"text\":\"hi\"},\"cbl\"]]]");
        LabelView view = (LabelView) feature.getFeatureView("lab1");
        assertEquals("hi", view.label.getText().toString());
        assertEquals("cbl", ((FeatureView) view).callbackIds.get(ex.page));
        // The view's own action returns the new text as a JSON string, quotes included.
        assertEquals("\"Hello\"", ex.call("[\"label\",\"setText\",[\"lab1\",[\"Hello\"]]]"));
        assertEquals("Hello", view.label.getText().toString());
    }

    @Test
    public void unknownIdsFailWithoutAResult() {
        // Unknown window ids, unknown view ids and unknown service names all return null, and no
        // view is registered.
        assertNull(ex.call("[\"NWindow\",\"show\",[\"nope\",[]]]"));
        assertNull(ex.call("[\"label\",\"setText\",[\"nope\",[\"x\"]]]"));
        assertNull(ex.call("[\"UI\",\"createView\",[\"x\",[\"unknown\",\"v\",{},\"c\"]]]"));
        assertNull(feature.getFeatureView("v"));
    }

    @Test
    public void stopDisposesEveryFrameAndExitForgetsTheAppsWindows() {
        open("w2", "second", "[]");
        // onStop reports handled, and every host webview is destroyed and taken out of the
        // content.
        assertTrue(ex.app.onSysEvent(SysEventType.onStop, null));
        for (HostWebview webview : ex.host.webviews) {
            assertTrue(shadowOf(webview.webView).wasDestroyCalled());
            assertEquals(-1, ex.host.content.indexOfChild(webview.webView));
        }
        // Exit empties the shared window list and drops the app's entry.
        ex.host.exit("app1");
        assertTrue(feature.allWindows.isEmpty());
        assertNull(feature.windowsByAppId.get("app1"));
    }

    @Test
    public void windowsInsertAboveEqualZIndexAndSortStably() {
        // Works on a fresh list of windows not linked to the app. The probe, at zIndex 2, goes at
        // index 0 in an empty list.
        feature.appWindows = new ArrayList<NWindow>();
        NWindow probe = new NWindow(feature, "u", "probe", "p", null);
        probe.zIndex = 2;
        assertEquals(0, feature.findInsertIndex(probe));
        int[] zIndexes = { 0, 0, 2, 5 };
        for (int i = 0; i < zIndexes.length; i++) {
            NWindow window = new NWindow(feature, "u", "w" + i, "u" + i, null);
            window.zIndex = zIndexes[i];
            feature.appWindows.add(window);
        }
        // The list holds zIndexes 0, 0, 2, 5. The probe goes after the window at 2 and before the
        // 5, at index 3, so equal values keep the newcomer above.
        assertEquals(3, feature.findInsertIndex(probe));
        feature.addWindow("app1", probe, feature.findInsertIndex(probe));
        // w0 becomes 2, so the list reads w0(2), w1(0), w2(2), probe(2), w3(5). A stable sort
        // gives w1, then w0, w2 and probe in their old order, then w3.
        feature.appWindows.get(0).zIndex = 2;
        feature.sortWindowsByZIndex();
        StringBuilder order = new StringBuilder();
        for (NWindow window : feature.appWindows) {
            order.append(window.getWebviewId()).append(' ');
        }
        assertEquals("w1 w0 w2 probe w3 ", order.toString());
    }
}
