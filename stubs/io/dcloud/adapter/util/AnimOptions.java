// Stand-in for the runtime that loads this plug-in: how a frame is animated.
package io.dcloud.adapter.util;

import org.json.JSONObject;

public class AnimOptions {
    public int duration = 200;
    public String property = "none";
    public float rotate;
    public float scale = 1;

    /** transition: {"duration":ms,"property":"..."}; null keeps the defaults. */
    public void parseTransition(JSONObject transition) {
        if (transition != null) {
            duration = transition.optInt("duration", duration);
            property = transition.optString("property", property);
        }
    }

    /** transform: {"rotate":degrees,"scale":factor}; null keeps the defaults. */
    public void parseTransform(JSONObject transform) {
        if (transform != null) {
            rotate = (float) transform.optDouble("rotate", rotate);
            scale = (float) transform.optDouble("scale", scale);
        }
    }
}
