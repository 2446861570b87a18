/*
 * The caller constructs the dialog with a theme, a layout and a width fraction, sets a Method, and
 * then shows it. The Method runs when the dialog is first created and receives the dialog itself,
 * so its listeners can dismiss it. A Method set after creation is not called for the existing
 * content.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog built from a layout: onCreate inflates it, sizes the window to widthRatio of the screen width
 * and hands the view to the Method set before show().
 */
public class CommonDialog extends Dialog {

    private final int layoutResId;
    private final float widthRatio;
    private Method method;

    public CommonDialog(Context context, int themeResId, int layoutResId, float widthRatio) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
        this.widthRatio = widthRatio;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is a fraction of the screen width in pixels; for example 0.8 on a 1080 px screen
        // gives 864 px. The height attribute is left as it was.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(lp);
        if (method != null) {
            method.setView(this, contentView);
        }
    }

    public interface Method {
        void setView(CommonDialog dialog, View contentView);
    }
}
