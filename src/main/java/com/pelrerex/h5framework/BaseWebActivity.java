/*
 * Hosts an H5 page in an Activity and bridges it to native code, driven by BaseActivity's onCreate
 * chain. findView searches the inflated layout for its first WebView, enables JavaScript,
 * registers the two bridge objects and then lets the subclass configure the view. initData reads
 * the page URL from the launching intent, and initUI loads it. Native results go back through
 * returnData2Js, which wraps the data in a call to the page's receive function and posts it to the
 * WebView. BaseWebFragment reuses the static helpers here.
 */
package com.pelrerex.h5framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrerex.h5framework.interfs.IJsCallback;
import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.h5framework.util.Android4Js;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.h5framework.util.CommonBleSocket4Js;
import com.pelrerex.h5framework.util.SocketHelper4WebView;
import com.pelrerex.h5framework.util.WebViewHelper;

/**
 * 承载H5页面的Activity基类。布局中的第一个WebView即页面的WebView；
 * findView中打开js并添加js对象，再交给子类webViewSetting；initUI加载extra_url。
 */
public abstract class BaseWebActivity extends BaseActivity implements IWebPage, IJsCallback {
    /** 页面中Android4Js对象的名字 */
    public static final String JS_NAME_ANDROID = "Android4Js";
    /** 页面中蓝牙及socket对象(CommonBleSocket4Js)的名字 */
    public static final String JS_NAME_BLE_SOCKET = "CommonBleSocket4Js";
    /** 页面接收returnData2Js数据的全局函数名 */
    public static final String JS_FUNCTION_RECEIVE = "onDataFromApp";
    public static final String EXTRA_URL = "extra_url";

    protected String url;
    private WebView webView;

    @Override
    protected void findView() {
        // The search starts at the decor view, so the WebView can sit anywhere in the layout set
        // by setContentView just before this hook.
        webView = findWebView(getWindow().getDecorView());
        addJsInterfaces(webView, this);
        webViewSetting(webView);
    }

    @Override
    protected void initData() {
        // getStringExtra gives null when the intent has no extra_url.
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initUI() {
        loadUrl(url);
    }

    /**
     * 子类设置WebView（client等），在js对象添加之后、页面加载之前调用
     */
    public abstract void webViewSetting(WebView webView);

    /**
     * 打开js并添加两个js对象，须在UI线程、首次加载之前调用
     */
    static void addJsInterfaces(WebView webView, IJsCallback jsCallback) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Android4Js(jsCallback), JS_NAME_ANDROID);
        webView.addJavascriptInterface(new CommonBleSocket4Js(BleHelper4WebView.getInstance(webView),
                SocketHelper4WebView.getsInstance(webView)), JS_NAME_BLE_SOCKET);
    }

    /**
     * 视图树中的第一个WebView
     */
    static WebView findWebView(View view) {
        // The search is depth-first with children in index order, so a WebView nested inside the
        // first child is found before a WebView that is the second child.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    /**
     * For data "abc" this yields onDataFromApp('abc'). The data is inserted unescaped, so it must
     * contain no single quote and no line break, which no-wrap Base64 satisfies.
     */
    static String getReceiveJs(String data) {
        return JS_FUNCTION_RECEIVE + "('" + data + "')";
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * 打开本页时的url（extra_url）
     */
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void loadUrl(String path) {
        webView.loadUrl(path);
    }

    @Override
    public void returnData2Js(String data) {
        WebViewHelper.jsCallback(webView, getReceiveJs(data));
    }
}
