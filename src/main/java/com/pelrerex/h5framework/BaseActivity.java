/*
 * Template base for activities: onCreate runs a fixed chain of hooks, so subclasses only supply
 * the layout id, view lookup, data, listeners and UI. The window-feature step runs before
 * setContentView because Android only accepts window feature requests before content is set. The
 * class also registers itself as a click listener with an empty onClick that subclasses can
 * override.
 */
package com.pelrerex.h5framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Activity基类：onCreate中依次执行 setWindowFeature、setContentView(getActivityLayout())、
 * findView、initData、initListener、initUI，子类依赖这个顺序。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Simple name of the runtime subclass, for example "MainActivity" for a subclass MainActivity,
     * so each subclass logs under its own tag.
     */
    protected String TAG = getClass().getSimpleName();
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setWindowFeature();
        setContentView(getActivityLayout());
        findView();
        initData();
        initListener();
        initUI();
    }

    /**
     * 在setContentView之前设置窗口特性，默认无标题栏
     */
    protected void setWindowFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract int getActivityLayout();

    protected abstract void findView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initUI();

    public Context getContext() {
        return this;
    }

    public void startActivity4I(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
