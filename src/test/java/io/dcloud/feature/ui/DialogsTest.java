/*
 * Checks the dialogs, toasts, waiting views and page settings of the UI feature by sending JSON
 * calls as the launch page would. Each test then reads the top dialog's texts, the script the page
 * received, or Robolectric's toast records. Every call has the form [feature, action, [slot,
 * [args...]]]. Here the slot holds "x", or the waiting view's id, and each dialog's callback id
 * travels inside args.
 */
package io.dcloud.feature.ui;

import static io.dcloud.example.Example.back;
import static io.dcloud.example.Example.tap;
import static io.dcloud.example.Example.topDialog;
import static io.dcloud.example.Example.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.Toast;

import io.dcloud.example.Example;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A fresh Example per test; start() opens the activity, app and feature again for each one.
     */
    Example ex = new Example();

    @Before
    public void start() throws Exception {
        ex.start();
    }

    /**
     * Renders the top dialog as describe does, for example " 'Share' [Mail] [Chat] [Cancel]". It
     * needs a dialog to be showing.
     */
    String shown() {
        return Example.describe(topDialog().getWindow().getDecorView(), new StringBuilder(), false).toString();
    }

    @Test
    public void actionSheetSendsTheTappedButtonAndZeroForCancelOrBack() {
        // %s takes the callback id, so each sheet answers to its own id: s1, s2, s3.
        String sheet = "[\"UI\",\"actionSheet\",[\"x\",[{\"title\":\"Share\",\"cancel\":\"Cancel\","
                + "\"buttons\":[{\"title\":\"Mail\"},{\"title\":\"Chat\"}]},\"%s\"]]]";
        ex.call(String.format(sheet, "s1"));
        assertEquals(" 'Share' [Mail] [Chat] [Cancel]", shown());
        tap("Chat");
        // Chat is the second entry, so it reports 2. Entry indexes start at 1 because 0 is kept
        // for cancel.
        assertEquals("window.__callback(\"s1\",{status:1,message:2,keepCallback:false});", ex.lastScript());
        ex.call(String.format(sheet, "s2"));
        tap("Cancel");
        assertTrue(ex.lastScript().contains("(\"s2\",{status:1,message:0,"));
        ex.call(String.format(sheet, "s3"));
        back();
        // Back cancels the sheet and reports 0, the same as the Cancel button, and no dialog is
        // left.
        assertTrue(ex.lastScript().contains("(\"s3\",{status:1,message:0,"));
        assertNull(topDialog());
    }

    @Test
    public void alertShowsTitleAndMessageAndSendsAnEmptySuccess() {
        ex.call("[\"UI\",\"alert\",[\"x\",[\"Hello\",\"a1\",\"Greeting\",\"Fine\"]]]");
        assertEquals(" 'Greeting' 'Hello' [Fine]", shown());
        tap("Fine");
        // Alert answers with an empty string message once its single button is tapped.
        assertEquals("window.__callback(\"a1\",{status:1,message:\"\",keepCallback:false});", ex.lastScript());
        assertNull(topDialog());
    }

    @Test
    public void confirmSendsTheButtonsIndexAndMinusOneOnBack() {
        ex.call("[\"UI\",\"confirm\",[\"x\",[\"Sure?\",\"c1\",\"Q\",[\"Yes\",\"No\",\"Maybe\",\"Never\"]]]]");
        // Four labels are given, and the fourth is not among those shown.
        assertFalse(shown().contains("Never"));
        tap("Maybe");
        // Maybe is the third label and reports 2, so confirm counts from 0, unlike actionSheet.
        assertTrue(ex.lastScript().contains("(\"c1\",{status:1,message:2,"));
        ex.call("[\"UI\",\"confirm\",[\"x\",[\"Sure?\",\"c2\",\"Q\",[\"Yes\",\"No\"]]]]");
        back();
        // Back reports -1 instead of any button index.
        assertTrue(ex.lastScript().contains("(\"c2\",{status:1,message:-1,"));
        assertNull(topDialog());
    }

    @Test
    public void promptSendsTheIndexAndTheTypedTextEscaped() {
        ex.call("[\"UI\",\"prompt\",[\"x\",[\"Name?\",\"p1\",\"Ask\",\"your name\",[\"OK\",\"Cancel\"]]]]");
        type("Ann \"B\"");
        tap("Cancel");
        // Cancel is the second label, so index is 1, and the typed quotes arrive escaped as \"
        // inside the message string.
        assertTrue(ex.lastScript().contains("(\"p1\",{status:1,message:{index:1,message:\"Ann \\\"B\\\"\"},"));
    }

    @Test
    public void pickDateSendsMidnightGmtAndErrorFiveOnCancelOrASecondPicker() {
        ex.call("[\"UI\",\"pickDate\",[\"x\",[\"d1\",{\"setYear\":2024,\"setMonth\":1,\"setDay\":29}]]]");
        // A second pickDate while d1 is open fails at once with status 2 and code 5. The d1 picker
        // stays open.
        ex.call("[\"UI\",\"pickDate\",[\"x\",[\"d2\",{}]]]");
        assertTrue(ex.lastScript().contains("(\"d2\",{status:2,message:{\"code\":5,"));
        tap("OK");
        // setMonth counts from 0, so year 2024, month 1, day 29 is 29 February 2024. Midnight GMT
        // that day is 1709164800 seconds since the epoch, sent in milliseconds.
        assertTrue(ex.lastScript().contains("(\"d1\",{status:1,message:1709164800000,"));
        ex.call("[\"UI\",\"pickDate\",[\"x\",[\"d3\",{}]]]");
        tap("Cancel");
        assertTrue(ex.lastScript().contains("(\"d3\",{status:2,message:{\"code\":5,"));
        ex.call("[\"UI\",\"pickDate\",[\"x\",[\"d4\",{}]]]");
        back();
        assertTrue(ex.lastScript().contains("(\"d4\",{status:2,message:{\"code\":5,"));
    }

    @Test
    public void pickTimeSendsTodayAtThePickedTimeAndErrorSixOnCancel() {
        ex.call("[\"UI\",\"pickTime\",[\"x\",[\"t1\",{\"__hours\":\"9\",\"__minutes\":\"5\"}]]]");
        tap("OK");
        String script = ex.lastScript();
        Calendar picked = Calendar.getInstance();
        // Takes the digits after "message:" as epoch milliseconds and reads them in the local time
        // zone.
        picked.setTimeInMillis(Long.parseLong(script.replaceAll(".*message:(\\d+),.*", "$1")));
        assertTrue(script.contains("(\"t1\",{status:1,"));
        assertEquals(9, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, picked.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
        ex.call("[\"UI\",\"pickTime\",[\"x\",[\"t2\",{}]]]");
        ex.call("[\"UI\",\"pickTime\",[\"x\",[\"t3\",{}]]]");
        // While t2 is open, t3 fails at once with code 5. Cancelling t2 then gives code 6, not the
        // 5 that a cancelled date picker sends.
        assertTrue(ex.lastScript().contains("(\"t3\",{status:2,message:{\"code\":5,"));
        tap("Cancel");
        assertTrue(ex.lastScript().contains("(\"t2\",{status:2,message:{\"code\":6,"));
    }

    @Test
    public void toastTakesDurationAndAlignment() {
        // "long", "left" and "top" map to LENGTH_LONG and TOP|LEFT gravity.
        ex.call("[\"UI\",\"toast\",[\"x\",[\"Saved\",{\"duration\":\"long\",\"align\":\"left\",\"verticalAlign\":\"top\"}]]]");
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(ShadowToast.showedToast("Saved"));
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP | Gravity.LEFT, toast.getGravity());
        // With no duration the toast is short. "middle" with no align centers the toast both ways.
        ex.call("[\"UI\",\"toast\",[\"x\",[\"Plain\",{\"verticalAlign\":\"middle\"}]]]");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void waitingViewsOpenRetitleAndCloseByIdAllOrBack() {
        // The slot in these calls is the waiting view's id, w1, w2 or w3, not a callback id.
        UIFeature feature = ((UIFeatureImpl) ex.ui).feature;
        ex.call("[\"UI\",\"WaitingView\",[\"w1\",[\"\",{},\"Loading\"]]]");
        ex.call("[\"UI\",\"WaitingView\",[\"w2\",[\"\",{},\"Saving\"]]]");
        ex.call("[\"UI\",\"WaitingView_setTitle\",[\"w2\",[\"Almost\"]]]");
        assertEquals(" 'Almost'", shown());
        ex.call("[\"UI\",\"WaitingView_close\",[\"w2\",[]]]");
        // Closing w2 by id leaves w1 on top again, still showing "Loading".
        assertEquals(" 'Loading'", shown());
        // closeWaiting takes no id and closes every remaining waiting view.
        ex.call("[\"UI\",\"closeWaiting\",[\"x\",[]]]");
        assertNull(topDialog());
        ex.call("[\"UI\",\"WaitingView\",[\"w3\",[\"\",{},\"Wait\"]]]");
        // Back cancels w3, and the cancel listener removes it, leaving the feature's map empty.
        back();
        assertNull(topDialog());
        assertTrue(feature.waitingViews.isEmpty());
    }

    @Test
    public void pageSettingsSplashFullScreenUserAgentAndCookies() {
        ex.call("[\"UI\",\"closeSplashscreen\",[\"x\",[]]]");
        // indexOfChild returns -1, so the splash view is no longer in the content.
        assertEquals(-1, ex.host.content.indexOfChild(ex.host.splash));
        // These settings calls put their values right in the third slot, with no callback id and
        // no inner array.
        ex.call("[\"UI\",\"setFullscreen\",[true]]");
        // isFullScreen returns the strings "true" and "false", not JSON booleans.
        assertEquals("true", ex.call("[\"UI\",\"isFullScreen\",[\"x\",[]]]"));
        ex.call("[\"UI\",\"setFullscreen\",[false]]");
        assertEquals("false", ex.call("[\"UI\",\"isFullScreen\",[\"x\",[]]]"));
        ex.call("[\"UI\",\"setUserAgent\",[\"MyAgent/1.0\",false]]");
        assertEquals("MyAgent/1.0", ex.call("[\"UI\",\"getUserAgent\",[]]"));
        ex.call("[\"UI\",\"setCookie\",[\"http://a.test/\",\"sid=42\"]]");
        assertEquals("sid=42", ex.call("[\"UI\",\"getCookie\",[\"http://a.test/\"]]"));
        ex.call("[\"UI\",\"removeAllCookie\",[]]");
        // After removeAllCookie, getCookie returns null rather than an empty string.
        assertNull(ex.call("[\"UI\",\"getCookie\",[\"http://a.test/\"]]"));
        ex.call("[\"UI\",\"setCookie\",[\"http://a.test/\",\"k=v\"]]");
        // removeSessionCookie also clears a cookie set without an expiry.
        ex.call("[\"UI\",\"removeSessionCookie\",[]]");
        assertNull(ex.call("[\"UI\",\"getCookie\",[\"http://a.test/\"]]"));
    }
}
