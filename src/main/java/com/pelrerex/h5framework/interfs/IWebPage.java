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

    void enableTabOrBack(int duration);

    /**
     * Blocks the tabs and the back key: color and opacity are the mask's, duration is the length
     * of its fade-in in ms.
     */
    void disableTabOrBack(int color, float opacity, int duration);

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
