/*
 * Builds a dialog of buttons whose layout is made only in onCreate, from the state that
 * setButtons, setCancelButton and setListener store beforehand. So all three must be called before
 * the sheet is first shown: onCreate reads buttons.length(), and both the buttons and cancelling
 * call the listener. A button with index 1 or more dismisses the sheet and then reports its index.
 * Cancel and back both go through Dialog.cancel, whose cancel listener reports 0, so each way out
 * reports exactly once.
 */
package io.dcloud.feature.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import io.dcloud.util.JSONUtil;

import org.json.JSONArray;

/**
 * A sheet of buttons under its title: one per entry of buttons (its "title" is the label), then
 * the cancel button when one is given. A tap tells the listener 1, 2, ... for the buttons in order
 * and 0 for cancel; back counts as cancel.
 */
class ActionSheet extends Dialog {
    /**
     * Receives the 1-based button index, or 0 for cancel and back.
     */
    interface ActionSheetListener {
        void onItemClick(int index);
    }

    /**
     * Null leaves out the cancel button. Back still cancels and reports 0.
     */
    String cancelTitle;
    JSONArray buttons;
    ActionSheetListener listener;

    ActionSheet(Context context) {
        super(context);
        // Registered in the constructor, so every cancel reports 0: the cancel button's cancel()
        // call and the back key alike.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onItemClick(0);
            }
        });
    }

    void setCancelButton(String title) {
        cancelTitle = title;
    }

    void setButtons(JSONArray buttons) {
        this.buttons = buttons;
    }

    void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Entries become buttons 1, 2, ... in array order. For buttons
        // [{"title":"Mail"},{"title":"Chat"}], Mail reports 1 and Chat reports 2.
        for (int i = 0; i < buttons.length(); i++) {
            addButton(layout, JSONUtil.getString(buttons.optJSONObject(i), "title"), i + 1);
        }
        // The cancel button goes last, below all entries.
        if (cancelTitle != null) {
            addButton(layout, cancelTitle, 0);
        }
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String title, final int index) {
        Button button = new Button(getContext());
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 calls cancel() instead of reporting directly, so the report comes once,
                // from the cancel listener. Other buttons dismiss first, and dismiss does not fire
                // that listener, then they report their own index.
                if (index == 0) {
                    cancel();
                } else {
                    dismiss();
                    listener.onItemClick(index);
                }
            }
        });
        // Each button fills the width and takes its own height, stacked in the vertical layout.
        layout.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
