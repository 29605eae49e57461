// Stand-in for the runtime that loads this plug-in: resource helpers and the input method's state.
package io.dcloud.adapter.util;

import android.content.res.Resources;

public class AndroidResources {
    /** True while the soft keyboard is up; nothing in this stand-in raises it. */
    public static boolean sIMEAlive = false;

    /** A string of the system's resources, such as android.R.string.ok. */
    public static String getString(int id) {
        return Resources.getSystem().getString(id);
    }
}
