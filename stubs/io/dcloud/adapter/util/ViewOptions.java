// Stand-in for the runtime that loads this plug-in: a frame's options as the page gave them.
package io.dcloud.adapter.util;

import org.json.JSONObject;

public class ViewOptions {
    public JSONObject mJsonViewOption;
    public JSONObject transition;
    public JSONObject transform;

    public ViewOptions(JSONObject options) {
        mJsonViewOption = options;
        if (options != null) {
            transition = options.optJSONObject("transition");
            transform = options.optJSONObject("transform");
        }
    }

    /** True when the options give a background that is not transparent. */
    public boolean hasBackground() {
        String background = mJsonViewOption == null ? "" : mJsonViewOption.optString("background");
        return background.length() > 0 && !"transparent".equals(background);
    }
}
