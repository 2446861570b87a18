/*
 * The layout is built in code in onCreate, so tvMsg exists only once the dialog is first shown.
 * Calling setMessage before that only stores the text, and onCreate applies it through the same
 * method.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框: a spinner with an optional message under it (hidden while the message is empty).
 */
public class LoadingDialog extends Dialog {

    private TextView tvMsg;
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, while a window feature request is
        // still accepted.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; on a screen with density 3 this gives 72 px.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        tvMsg = new TextView(getContext());
        tvMsg.setGravity(Gravity.CENTER);
        layout.addView(tvMsg);
        setContentView(layout);
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (tvMsg != null) {
            tvMsg.setText(message);
            tvMsg.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
