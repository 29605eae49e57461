// Stand-in for the runtime that loads this plug-in: its run-time state.
package io.dcloud.util;

public class BaseInfo {
    /** Whether the app shows full screen; the window manager keeps it. */
    public static boolean sFullScreen = false;
}
