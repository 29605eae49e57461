// Stand-in for the runtime that loads this plug-in: an item on screen with its options.
package io.dcloud.adapter.ui;

import android.view.View;
import android.view.ViewGroup;

import io.dcloud.adapter.util.AnimOptions;
import io.dcloud.adapter.util.ViewOptions;

import org.json.JSONObject;

public class AdaFrameItem {
    final View mainView;
    final ViewOptions frameOptions;
    final AnimOptions animOptions = new AnimOptions();

    public AdaFrameItem(View mainView, JSONObject options) {
        this.mainView = mainView;
        frameOptions = new ViewOptions(options);
    }

    public View obtainMainView() {
        return mainView;
    }

    public AnimOptions getAnimOptions() {
        return animOptions;
    }

    public ViewOptions obtainFrameOptions() {
        return frameOptions;
    }

    /** Lets go of what the item holds. */
    public void onDispose() {
    }

    /** Takes the item off the screen. */
    public void dispose() {
        if (mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
    }
}
