// Stand-in for the runtime that loads this plug-in: facts about the device.
package io.dcloud.adapter.util;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceInfo {
    public static int sDeviceSdkVer = Build.VERSION.SDK_INT;
    public static String sVersion_release = Build.VERSION.RELEASE;

    /** Focuses the input and raises the soft keyboard for it; null does nothing. */
    public static void showIME(EditText input) {
        if (input != null) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
