// Stand-in for a view of another plug-in, which createView makes by its service name "label": a
// text label on the page's screen.
package io.dcloud.host;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.feature.ui.FeatureView;
import io.dcloud.feature.ui.UIFeature;
import io.dcloud.util.JSONUtil;
import io.dcloud.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelView extends FeatureView {
    public TextView label;

    @Override
    public void init(Context context, UIFeature feature, IWebview webview, String id, JSONObject options) {
        super.init(context, feature, webview, id, options);
        label = new TextView(context);
        label.setText(JSONUtil.getString(options, "text"));
        ((ViewGroup) webview.getActivity().findViewById(android.R.id.content)).addView(label);
    }

    /** "setText" [text]: shows the text and gives it back. */
    @Override
    public String execute(IWebview webview, String action, JSONArray args) {
        if ("setText".equals(action)) {
            label.setText(JSONUtil.getString(args, 0));
            return JSUtil.wrapJsVar(label.getText().toString(), true);
        }
        return null;
    }
}
