/*
 * Shows one web page in a WebView and bridges it to native features. A loading dialog and a splash
 * layout cover the view until the page reaches full progress or a splash-finish broadcast arrives.
 * Links that share the page's scheme and host load in place, and other links go to an external
 * app. onResume links a TopicManager and a BLE helper to each other. Native events such as
 * keyboard state and back presses reach the page as published notice topics. Each instance
 * registers with PageController on create and is removed when it closes or is destroyed.
 */
package com.pelrerex.hrbrid;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.h5framework.util.SocketHelper4WebView;
import com.pelrerex.hrbrid.common.views.LoadingDialog;
import com.pelrerex.hrbrid.common.views.TipsDialog;
import com.pelrerex.hrbrid.splash.SplashActivity;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusRspData;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.PageController;
import com.pelrerex.hrbrid.util.SoftKeyboardStateHelper;
import com.pelrerex.hrbrid.util.StatusBarUtil;

public class WebActivity extends BaseWebActivity {
    public static final String EXTRA_HIDE_WINDOW = "extra_hide_window";

    private TopicManager topicManager;
    private BleHelper4WebView bleHelper4WebView;

    /**
     * Armed for exitValidTimeout ms after a first back press on the main page. A second press
     * within that window closes all pages.
     */
    private boolean realExit;

    /**
     * Made when the activity object is built, so it posts to the main thread. onDestroy clears
     * anything it still holds.
     */
    private Handler handler = new Handler();

    private SoftKeyboardStateHelper softKeyboardStateHelper;
    private PageController pageController;
    /**
     * Toggled only by the page through enableTabOrBack and disableTabOrBack. Unlike MainActivity,
     * no mask is shown here.
     */
    private boolean disableBackKey;

    private LoadingDialog mLoadingDialog;
    private boolean hasShowedSSlDialog;
    private View logoView;
    private View powerView;
    private View splashView;

    /**
     * Registered in initListener and unregistered in onDestroy. On the splash-finish action it
     * waits 2000 ms, then drops the loading dialog and splash and shows the WebView.
     */
    private BroadcastReceiver showH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(TAG + " onReceive=============action:" + action);
            if (action.equals(SplashActivity.ACTION_FINISH_SPLASH)) {
                // The liveness and null checks run only when the broadcast arrives. A runnable
                // still pending at destroy is removed by onDestroy instead.
                if (!ActivityUtil.isActivityAlive(WebActivity.this) || splashView == null || getWebView() == null) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        splashView.setVisibility(View.GONE);
                        getWebView().setVisibility(View.VISIBLE);
                    }
                }, 2000L);
            }
        }
    };

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // If dark status-bar icons can't be set, the bar color falls back to 0, which as an ARGB
        // int is fully transparent.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0);
        }
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.web;
    }

    /**
     * Reads the url field of the base class. An empty or null url gives false. For example,
     * ".../H5/code/dist/index.html?a=1" gives true because it contains the path.
     */
    public boolean isAppUrl() {
        LogUtil.log(TAG + " isAppUrl url:" + url);
        if (!TextUtils.isEmpty(url)) {
            return url.contains("H5/code/dist/index.html");
        }
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        pageController = PageController.getInstance();
        pageController.addWebPage(this);
        showLoading();
        // Depends on findView having already set logoView and powerView, or these calls fail.
        if (!isAppUrl()) {
            //文档类
            logoView.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        logoView = findViewById(R.id.iv_logo);
        powerView = findViewById(R.id.tv_power);
        splashView = findViewById(R.id.layout_splash);
    }

    @Override
    protected void initListener() {
        super.initListener();
        registerReceiver(showH5Receiver, new IntentFilter(SplashActivity.ACTION_FINISH_SPLASH));
    }

    @Override
    public void webViewSetting(WebView webView) {
        initWebViewSetting(webView, pageLoadingListener);
    }

    /**
     * Does nothing for a null WebView. Sets no app cache, default caching, DOM storage on and zoom
     * off, then installs both clients.
     */
    public void initWebViewSetting(final WebView webView, final PageLoadingListener pageLoadingListener) {
        if (webView == null) {
            return;
        }
        WebSettings ws = webView.getSettings();
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setDisplayZoomControls(false);
        ws.setAllowFileAccess(true);// 设置可以访问文件  不设置true，无法读取本地文件， 白屏!!!
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.log(" onProgressChanged p:" + newProgress);
                // At 100% the loading dialog and splash close and the WebView shows. This is the
                // second route besides the broadcast; whichever fires first wins, and the other
                // just repeats the same hide and show.
                if (newProgress == 100) {
                    LogUtil.log(" onProgressChanged--------------" + isAppUrl());
                    isAppUrl();
                    hideLoading();
                    splashView.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtil.log(" onJsAlert message:" + message);
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // A link of the page's own scheme and host (a local page's files, a server page's
            // site) loads in this WebView; any other site or scheme is handed to the app for it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Uri page = Uri.parse(getUrl());
                // Both scheme and authority must match. For example, with an https page, a link to
                // the same host over http differs in scheme and so opens outside.
                if (TextUtils.equals(uri.getScheme(), page.getScheme()) && TextUtils.equals(uri.getAuthority(), page.getAuthority())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.log(TAG + " no app opens url:" + url);
                    }
                }
                // Returning true in both branches tells the WebView the app handled the navigation
                // itself.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.log(" onReceivedSslError err:" + error);
                if(!ActivityUtil.isActivityAlive(WebActivity.this)){
                    return;
                }
                // Refuse pages whose certificate fails validation
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The listener passed in may be null. The one given by webViewSetting has empty
                // methods.
                if (pageLoadingListener != null) {
                    pageLoadingListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoadingListener != null) {
                    pageLoadingListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the page's own URL shows the dialog. Failures of its
                // sub-resources are only passed on to the default handler.
                if (failingUrl.equals(getUrl())) {
                    //error and mainPage dialog
                    showNetworkFailedDialog();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    protected void initUI() {
        // When offline, the base initUI and the keyboard watcher are skipped. The dialog is left
        // up, and its confirm button closes the page.
        if (!NetUtils.isNetworkConnected(this)) {
            hideLoading();
            showNetworkFailedDialog();
        } else {
            super.initUI();
            softKeyboardStateHelper = new SoftKeyboardStateHelper(getWebView());
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    LogUtil.log(TAG + " onSoftKeyboardOpened-----------");
                    // topicManager is set only in onResume, so keyboard changes before then are
                    // not sent. The same topic carries status 1 for opened and 0 for closed.
                    if (topicManager != null) {
                        String topic = TopicManager.getNoticeTopic("/other/softKeyboardStateChanged");
                        StatusRspData data = new StatusRspData();
                        data.setStatus((short) 1);
                        JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(topic, data);
                        topicManager.publish(responsePacket);
                    }
                }

                @Override
                public void onSoftKeyboardClosed() {
                    LogUtil.log(TAG + " onSoftKeyboardClosed-----------");
                    if (topicManager != null) {
                        String topic = TopicManager.getNoticeTopic("/other/softKeyboardStateChanged");
                        StatusRspData data = new StatusRspData();
                        data.setStatus((short) 0);
                        JsResponsePacket responsePacket = JsResponsePacket.getJsPacket(topic, data);
                        topicManager.publish(responsePacket);
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initListener();
        // Done on every resume against the current WebView. The topic manager and the BLE helper
        // are registered with each other in both directions.
        topicManager = TopicManager.getInstance(this);
        bleHelper4WebView = BleHelper4WebView.getInstance(getWebView());
        topicManager.registerITopicBle(bleHelper4WebView);
        bleHelper4WebView.registerITopicBle(topicManager);
        SocketHelper4WebView.getsInstance(getWebView());
        LogUtil.log(TAG + " onResume----------paused:" + paused);
        if (paused) {
            paused = false;
        }
    }

    private boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        // paused only marks that a pause happened; onResume clears it.
        paused = true;
        LogUtil.log(TAG + " onPause----------paused:" + paused);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the 2000 ms splash runnable if it is still pending, so it can't touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        if (bleHelper4WebView != null) {
            bleHelper4WebView.releaseResource();
        }
        unregisterReceiver(showH5Receiver);
        // closePage also calls removeWebPage before finish, so a closed page reaches this line a
        // second time.
        pageController.removeWebPage(this);
        LogUtil.log(TAG + " onDestroy----------- " + this);
    }

    @Override
    public void dataReceived(String data) {
        // Relies on topicManager having been set in onResume.
        topicManager.dataReceived(data);
    }

    @Override
    public void receiveDataFromJS(String data) {

    }

    @Override
    public void back2sleepHelper() {
        LogUtil.eThrowable(TAG, "===关闭页面==");
        closePage();
    }

    @Override
    public void openNewPage(final String url) {
        // Posts to the UI thread, so PageController opens the page from the main thread whatever
        // thread called this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageController.openNewPage(mActivity, url);
            }
        });
    }

    @Override
    public void agreeLicence() {

    }

    @Override
    public void enableTabOrBack(int duration) {
        // Only toggles the back-key flag. duration, color and opacity go unused here.
        disableBackKey = false;
    }

    @Override
    public void disableTabOrBack(int color, float opacity, int duration) {
        disableBackKey = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.log(TAG + " onKeyDown back------disableBackKey:" + disableBackKey + ",url:" + getUrl() + ",canGoBack:" + getWebView().canGoBack());
            // The main-page check comes before disableBackKey, so on the main page the key never
            // reaches the page. For example, a press at 0 s shows the toast, a press at 2 s closes
            // all pages, and a press at 4 s shows the toast again.
            if (topicManager.isMainPageUrl(getWebView().getUrl())) {
                if (!realExit) {
                    realExit = true;
                    Toast.makeText(this, R.string.once_more_exit_app, Toast.LENGTH_SHORT).show();
                    // Posted on the WebView, so realExit clears exitValidTimeout ms after the
                    // first press.
                    getWebView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            realExit = false;
                        }
                    }, exitValidTimeout);
                } else {
                    pageController.closeAllPage();
                }
                return true;
            }
            // Off the main page, a blocked back key turns into a returnKeyClicked notice for the
            // page and is consumed. Otherwise the base class handles it.
            if (disableBackKey) {
                JsResponsePacket jsPacket = JsResponsePacket.getJsPacket(TopicManager.getNoticeTopic("/other/returnKeyClicked"), null);
                topicManager.publish(jsPacket);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Length in milliseconds of the double-press exit window.
     */
    private int exitValidTimeout = 3000;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void closePage() {
        // Removed from PageController before finish so it is no longer counted among open pages.
        pageController.removeWebPage(this);
        finish();
    }

    @Override
    public void back() {
        // WebView history calls run on the UI thread. With no history left, the page closes
        // instead of going back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView().canGoBack()) {
                    getWebView().goBack();
                } else {
                    closePage();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each bridge piece gets the result only if onResume has already created it.
        if (topicManager != null) {
            topicManager.onActivityResult(requestCode, resultCode, data);
        }
        if (bleHelper4WebView != null) {
            bleHelper4WebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (topicManager != null) {
            topicManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showNetworkFailedDialog() {
        String tips = getString(R.string.net_failed_try_layter);
        String confirm = getString(R.string.confirm);
        TipsDialog dialog = new TipsDialog(this, tips, confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        // The dialog can't be dismissed by touching outside or pressing back, so its confirm
        // button, which closes the page, is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(int msg) {
        showLoading(getString(msg));
    }

    /**
     * The dialog is built once and reused. While it is showing, a new message is ignored. For
     * example, showLoading("A") then showLoading("B") keeps "A" on screen.
     */
    public void showLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isLoadingDialogShow()) {
            mLoadingDialog.setMessage(msg);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShow() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public void hideLoading() {
        if (isLoadingDialogShow())
            mLoadingDialog.dismiss();
    }

    /**
     * Default listener with no actions, passed to initWebViewSetting by webViewSetting.
     */
    private PageLoadingListener pageLoadingListener = new PageLoadingListener() {
        @Override
        public void onPageStarted() {
        }

        @Override
        public void onPageFinished() {
        }
    };

    /**
     * Callbacks that the WebViewClient forwards on page start and page finish.
     */
    interface PageLoadingListener {
        void onPageStarted();

        void onPageFinished();
    }
}
