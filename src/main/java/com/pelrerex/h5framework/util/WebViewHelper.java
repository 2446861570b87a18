/*
 * Runs a JavaScript snippet by posting evaluateJavascript onto the WebView's message queue, so a
 * call from any thread reaches the page; the evaluation result is ignored.
 */
package com.pelrerex.h5framework.util;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * WebView工具类
 */
public class WebViewHelper {

    /**
     * 在网页中执行js调用，如 callback('base64')。
     * 可在任意线程调用，统一post到WebView所在线程执行；js或webView为空时忽略。
     */
    public static void jsCallback(final WebView webView, final String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
