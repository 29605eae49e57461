// Stand-in for the runtime that loads this plug-in: what hears the app's system events.
package io.dcloud.DHInterface;

public interface ISysEventListener {
    enum SysEventType { OnKeyUp, OnKeyDown, onKeyLongPress, onStop }

    /** For key events args is {Integer keyCode}; true when the event was handled. */
    boolean onExecute(SysEventType type, Object args);
}
