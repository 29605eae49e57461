// The example: does the runtime's part for one app, "app1", whose launch page is index.html, and
// reads standard input, a line a call or gesture (see the README). It runs under Robolectric
// through JUnitCore: mvn -q test-compile exec:java < input
package io.dcloud.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.host.Host;
import io.dcloud.host.HostApp;
import io.dcloud.host.HostWebview;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Other test classes make an instance, call start() themselves and reuse the helpers. The static
 * helpers act only on the dialog on top, so they need no instance.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Runs the one test method under JUnitCore and prints each failure's trace to standard error.
     * The process exit status is 0 when every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The four fields are filled by start(), in this order: the host, the app it started, the
     * launch frame's webview, and the UI feature created by its class name.
     */
    public Host host;
    public HostApp app;
    public HostWebview page;
    public IFeature ui;

    /** Opens an Activity, starts the host with the app and creates the UI feature as the runtime does. */
    @Before
    public void start() throws Exception {
        // setup() takes the Activity through its lifecycle to the resumed state, so its window
        // exists before the host adds views and before dialogs open on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host(activity);
        app = host.startApp("app1", "index.html");
        page = (HostWebview) app.launchFrame.obtainWebView();
        ui = host.loadFeature("io.dcloud.feature.ui.UIFeatureImpl", "app1");
        // Tasks posted to the main looper during startup run here, so the first call sees a
        // settled screen.
        idle();
    }

    /** One call from the launch page: [featureName, action, [callbackID, [args...]]]. */
    public String call(String json) {
        // The whole JSON text goes in as the single element of the args array, under the action
        // "execute".
        String result = ui.execute(page, "execute", new String[] { json });
        idle();
        return result;
    }

    /** The runtime's key event to the app's system-event listeners; true when handled. */
    public boolean key(SysEventType type, int keyCode) {
        // The key code goes in as the only element of the event's argument array.
        boolean handled = app.onSysEvent(type, new Object[] { keyCode });
        idle();
        return handled;
    }

    /** The last script that the launch page was asked to run, or null. */
    public String lastScript() {
        List<String> scripts = page.scripts;
        // Returns the newest entry of the launch page's script list, so the result reflects only
        // the most recent call or gesture.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /**
     * Under Robolectric's paused looper, posted work runs only when asked. Every helper calls
     * this, so a click's or call's effects are in place before the next check.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans from the newest shown dialog back to the oldest and returns the first that is still
     * showing. Dismissed dialogs stay in Robolectric's list, so the isShowing test is needed.
     * Returns null when none is up.
     */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks the button with this label in the dialog on top. */
    public static void tap(String label) {
        // Needs a showing dialog that holds a shown Button with this label, matched ignoring case.
        // Otherwise find or topDialog yields null and the click throws.
        find(topDialog().getWindow().getDecorView(), Button.class, label).performClick();
        idle();
    }

    /** Types into the input of the dialog on top. */
    public static void type(String text) {
        ((EditText) find(topDialog().getWindow().getDecorView(), EditText.class, null)).setText(text);
        // Writes into the first shown EditText found in the dialog's view tree.
        idle();
    }

    /** The back key on the dialog on top. */
    public static void back() {
        Dialog dialog = topDialog();
        // Sends both down and up, because Android's Dialog acts on back at key up after a tracked
        // down; the default action then cancels a cancelable dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Searches depth-first with parents before children and returns the first match, or null. The
     * text is compared only when one is given, and then the view is cast to TextView, so a text
     * search only fits TextView types such as Button.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        // Each input line runs on its own and then prints what changed. An exception from one line
        // is printed as "failed: ..." and reading goes on.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first report prints the starting state before any input is read.
        report();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps the rest of the line whole. For example, "tap Not now" gives
            // the label "Not now". A bare "tap" has no words[1], so it fails with an index error
            // that the catch prints.
            String[] words = line.split(" ", 2);
            try {
                // A line starting with "[" is sent as a JSON call before any word is checked.
                if (line.startsWith("[")) {
                    System.out.println("=> " + call(line));
                } else if ("tap".equals(words[0])) {
                    tap(words[1]);
                } else if ("type".equals(words[0])) {
                    type(words.length > 1 ? words[1] : "");
                } else if ("back".equals(line)) {
                    back();
                } else if ("key".equals(words[0])) {
                    // "key 4" sends OnKeyUp with code 4, and "key 4 down" sends OnKeyDown. Any
                    // other second word, such as "key 4 long", sends onKeyLongPress.
                    String[] parts = words[1].split(" ");
                    SysEventType type = parts.length == 1 ? SysEventType.OnKeyUp
                            : "down".equals(parts[1]) ? SysEventType.OnKeyDown : SysEventType.onKeyLongPress;
                    System.out.println("handled: " + key(type, Integer.parseInt(parts[0])));
                } else if ("stop".equals(line)) {
                    System.out.println("handled: " + app.onSysEvent(SysEventType.onStop, null));
                } else if ("exit".equals(line)) {
                    host.exit("app1");
                } else {
                    System.out.println("unknown line");
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            // Runs anything the line posted before reporting, so the report shows its effects.
            idle();
            report();
        }
    }

    /**
     * This state lives between reports, so only changes are printed. lastDialog starts as " none",
     * so having no dialog at start prints nothing. The first screen line prints unless the screen
     * text is empty.
     */
    final HashMap<HostWebview, Integer> scriptsSeen = new HashMap<HostWebview, Integer>();
    String lastScreen = "", lastDialog = " none";
    int toastsSeen = 0;

    /** Prints what changed: scripts that pages received, the screen, the dialog on top, a toast. */
    void report() {
        for (HostWebview webview : host.webviews) {
            // The count stored per webview is how many of its scripts were already printed. The
            // subList from there to the end prints only new ones, and the count then moves to the
            // list's size.
            int seen = scriptsSeen.containsKey(webview) ? scriptsSeen.get(webview) : 0;
            for (String script : webview.scripts.subList(seen, webview.scripts.size())) {
                System.out.println("page " + name(webview) + " runs: " + script);
            }
            scriptsSeen.put(webview, webview.scripts.size());
        }
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < host.content.getChildCount(); i++) {
            View child = host.content.getChildAt(i);
            // The splash shows as [splash], and a WebView shows its page name with " hidden"
            // unless VISIBLE. Any other child must be a TextView, since it is cast to read its
            // text.
            screen.append(child == host.splash ? "[splash]" : child instanceof WebView
                    ? "[page " + name(webviewOf(child)) + (child.getVisibility() == View.VISIBLE ? "]" : " hidden]")
                    : "[" + child.getClass().getSimpleName() + " '" + ((TextView) child).getText() + "']");
        }
        // FLAG_FULLSCREEN is a bit in the window's flags, so it is tested with a mask rather than
        // equality.
        if ((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            screen.append(" full screen");
        }
        if (!screen.toString().equals(lastScreen)) {
            System.out.println("screen: " + screen);
            lastScreen = screen.toString();
        }
        Dialog dialog = topDialog();
        // describe starts every item with a space, so this prints, for example, "dialog:
        // 'Greeting' 'Hello' [Fine]".
        String text = dialog == null ? " none" : describe(dialog.getWindow().getDecorView(), new StringBuilder(), false).toString();
        if (!text.equals(lastDialog)) {
            System.out.println("dialog:" + text);
            lastDialog = text;
        }
        // Comparing counts catches new toasts. If several appeared since the last report, only the
        // latest is printed.
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            // The gravity is split with the vertical and horizontal masks. For example,
            // Gravity.TOP|Gravity.LEFT prints " top left", and CENTER_VERTICAL|CENTER_HORIZONTAL
            // falls to " middle center".
            int gravity = toast.getGravity();
            System.out.println("toast: '" + ShadowToast.getTextOfLatestToast() + "' "
                    + (toast.getDuration() == Toast.LENGTH_LONG ? "long" : "short")
                    + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? " top"
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? " bottom" : " middle")
                    + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? " left"
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? " right" : " center"));
        }
    }

    /**
     * Matches by identity against each host webview's view and returns null for a view the host
     * did not create.
     */
    HostWebview webviewOf(View view) {
        for (HostWebview webview : host.webviews) {
            if (webview.webView == view) {
                return webview;
            }
        }
        return null;
    }

    static String name(HostWebview webview) {
        String url = webview.obtainUrl();
        // Keeps the text after the last '/', so ".../page2.html" gives "page2.html". With no '/',
        // lastIndexOf gives -1, the start becomes 0, and the whole URL is kept.
        return url == null ? "(blank)" : url.substring(url.lastIndexOf('/') + 1);
    }

    /** The texts a person sees in a dialog: [button], <input>, pickers' values, other texts. */
    public static StringBuilder describe(View view, StringBuilder out, boolean buttonsOnly) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof DatePicker) {
            DatePicker picker = (DatePicker) view;
            // DatePicker months count from 0, hence the +1. A picker set to year 2024, month 1,
            // day 29 prints " date 2024-2-29".
            out.append(" date ").append(picker.getYear()).append('-').append(picker.getMonth() + 1)
                    .append('-').append(picker.getDayOfMonth());
            // buttonsOnly is a parameter, so setting it affects only this picker's subtree. The
            // picker's own number texts are then left out, and any buttons inside still print.
            buttonsOnly = true;
        } else if (view instanceof TimePicker) {
            TimePicker picker = (TimePicker) view;
            out.append(" time ").append(picker.getHour()).append(':').append(picker.getMinute());
            buttonsOnly = true;
        } else if (view instanceof EditText) {
            out.append(" <").append(((EditText) view).getText()).append("|hint ").append(((EditText) view).getHint()).append('>');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Buttons always print in brackets, even under buttonsOnly. Other non-empty texts
            // print in quotes unless buttonsOnly is set. Views with empty text print nothing.
            out.append(view instanceof Button ? " [" + text + "]" : buttonsOnly ? "" : " '" + text + "'");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, buttonsOnly);
            }
        }
        return out;
    }
}
