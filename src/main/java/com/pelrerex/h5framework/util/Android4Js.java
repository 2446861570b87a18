/*
 * Exposes native methods to WebView JavaScript: each @JavascriptInterface method passes its
 * argument unchanged to the IJsCallback given at construction.
 */
package com.pelrerex.h5framework.util;

import android.webkit.JavascriptInterface;

import com.pelrerex.h5framework.interfs.IJsCallback;

public class Android4Js {

    /**
     * js交互回调
     */
    private IJsCallback jsCallback;

    public Android4Js(IJsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     *  接收来自h5的数据，转交给回调
     * @param jsonData 相关数据
     */
    @JavascriptInterface
    public void dataReceived(String jsonData) {
        // WebView calls these methods on a background thread, so any UI work in the callback must
        // move to the main thread.
        jsCallback.dataReceived(jsonData);
    }

    @JavascriptInterface
    public void back2sleepHelper() {
        jsCallback.back2sleepHelper();
    }

    /**
     * 接收来自前端的数据，转交给回调
     * @param jsonData 相关数据
     */
    @JavascriptInterface
    public void receiveDataFromJS(String jsonData) {
        jsCallback.receiveDataFromJS(jsonData);
    }
}
