/** Stand-in for the iOS-style dialog library: a plain Dialog with a message and up to two buttons. */
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
    private final Context context;
    private String msg = "";
    private String negativeText, positiveText;
    private View.OnClickListener negativeListener, positiveListener;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * In this stub builder() only returns this, whereas the library's builder creates the dialog
     * and inflates its views.
     */
    public AlertDialog builder() {
        return this;
    }

    public AlertDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 16);
        TextView message = new TextView(context);
        message.setText(msg);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        if (negativeText != null) buttons.addView(button(dialog, negativeText, negativeListener), weighted());
        if (positiveText != null) buttons.addView(button(dialog, positiveText, positiveListener), weighted());
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    private Button button(Dialog dialog, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dialog.dismiss();
        });
        return button;
    }

    private static LinearLayout.LayoutParams weighted() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }
}
