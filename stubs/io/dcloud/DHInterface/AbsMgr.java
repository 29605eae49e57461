// Stand-in for the runtime that loads this plug-in: its manager base class.
package io.dcloud.DHInterface;

import android.content.Context;

public abstract class AbsMgr {
    public abstract Object processEvent(IMgr.MgrType type, int event, Object args);

    public abstract Context getContext();
}
