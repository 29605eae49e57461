/*
 * Wraps a ProgressDialog that opens on the page's activity as soon as the object is built and
 * shows the given tips as its message. The feature keeps these views by id, retitles them with
 * setTitle and closes them with close. A back press cancels the dialog, and its cancel listener
 * asks the feature to drop the entry by id.
 */
package io.dcloud.feature.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import io.dcloud.DHInterface.IWebview;

import org.json.JSONObject;

/**
 * A waiting dialog on the page's activity that shows its tips until it is closed. Closed with the
 * back key, it leaves the feature's list of waiting views.
 */
class WaitingView {
    /**
     * Read when the dialog is cancelled, not when it is built, so it must be assigned after
     * construction for back to remove the right entry.
     */
    String id;
    final ProgressDialog dialog;

    /**
     * Building the object shows the dialog at once, so a WaitingView exists only while showing or
     * just closed.
     */
    WaitingView(final UIFeature feature, IWebview webview, String style, JSONObject options, String tips) {
        dialog = new ProgressDialog(webview.getActivity());
        dialog.setMessage(tips);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                feature.removeWaitingView(id);
            }
        });
        dialog.show();
    }

    /**
     * Sets the dialog's message, the text that replaces the tips on screen. For example, "Saving"
     * becomes "Almost".
     */
    void setTitle(String title) {
        dialog.setMessage(title);
    }

    /**
     * Dismissing does not fire the cancel listener, so closing here leaves the feature's list of
     * waiting views untouched.
     */
    void close() {
        dialog.dismiss();
    }
}
