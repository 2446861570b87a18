package com.pelrerex.h5framework.interfs;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * h5相关的跳转及其功能的封装
 */
public interface IWebPage {
    /** 关闭网页 */
    void closePage();

    void back();

    void enableTabOrBack(int idx);

    /**
     * idx picks the tab or back control, and the other two values are passed through unchanged.
     */
    void disableTabOrBack(int idx, float dummyValue, int paddding);

    void openNewPage(String broadcastData);

    Context getContext();

    Activity getActivity();

    void loadUrl(String path);

    String getUrl();

    void agreeLicence();

    /**
     * Sends a data string back to the page's JavaScript.
     */
    void returnData2Js(String data);

    WebView getWebView();
}
