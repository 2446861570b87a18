/*
 * Fragment counterpart of BaseWebActivity. onCreateView obtains or creates the WebView, registers
 * the same bridge objects through BaseWebActivity.addJsInterfaces, lets the subclass configure it,
 * runs initData and then loads the URL. Because loading happens inside onCreateView, setUrl has to
 * be called before the view is created or from initData; otherwise loadUrl receives null.
 * mActivity is set in onAttach, which runs before onCreateView, so the WebView can be constructed
 * with it.
 */
package com.pelrerex.h5framework;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrerex.h5framework.interfs.IJsCallback;
import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.h5framework.util.WebViewHelper;

/**
 * 承载H5页面的Fragment基类。getFragmentLayout()为0时自己创建WebView，否则取布局中的第一个WebView；
 * js对象名与BaseWebActivity相同。
 */
public abstract class BaseWebFragment extends Fragment implements IWebPage, IJsCallback {
    protected Activity mActivity;
    private String url;
    private WebView webView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getFragmentLayout() == 0) {
            webView = new WebView(mActivity);
            view = webView;
        } else {
            view = inflater.inflate(getFragmentLayout(), container, false);
            webView = BaseWebActivity.findWebView(view);
        }
        BaseWebActivity.addJsInterfaces(webView, this);
        webViewSetting(webView);
        // initData在页面加载之前，页面的js调用才有接收者
        initData();
        // url holds whatever setUrl stored up to this point, including a value set by the
        // subclass's initData.
        loadUrl(url);
        return view;
    }

    protected abstract void initData();

    /**
     * 0表示不用布局，由基类创建WebView
     */
    protected abstract int getFragmentLayout();

    public abstract void webViewSetting(WebView webView);

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String path) {
        webView.loadUrl(path);
    }

    @Override
    public void returnData2Js(String data) {
        WebViewHelper.jsCallback(webView, BaseWebActivity.getReceiveJs(data));
    }
}
