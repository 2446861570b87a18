/*
 * Robolectric tests of WebActivity on its own, each opening the index page through
 * PageHarness.open. They check the WebView set-up and both JavaScript bridges, and that a page
 * request is answered back into the page. They also check which links stay inside the WebView, and
 * that back on a page routed to a main url asks for a second press instead of closing.
 */
package com.pelrerex.hrbrid;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.util.Android4Js;
import com.pelrerex.h5framework.util.CommonBleSocket4Js;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class WebActivityTest {

    @Test
    public void opensPageWithJavaScriptAndBothBridges() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        WebView webView = page.activity.getWebView();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Each bridge must be registered under its own name: Android4Js as JS_NAME_ANDROID and
        // CommonBleSocket4Js as JS_NAME_BLE_SOCKET.
        assertTrue(shadowOf(webView).getJavascriptInterface(BaseWebActivity.JS_NAME_ANDROID) instanceof Android4Js);
        assertTrue(shadowOf(webView).getJavascriptInterface(BaseWebActivity.JS_NAME_BLE_SOCKET) instanceof CommonBleSocket4Js);
        assertEquals(PageHarness.INDEX, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageRequestIsAnsweredInThePage() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        page.subscribe("response/*");
        page.publish("request/other/getUUID", "{}");
        JsonObject rsp = PageHarness.last("response/other/getUUID");
        assertEquals(32, rsp.getAsJsonObject("data").get("UUID").getAsString().length());
    }

    /** A link to the page's own files loads in the page; one to another site goes to the browser. */
    @Test
    public void onlyThePagesOwnLinksLoadInThePage() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        WebView webView = page.activity.getWebView();
        String own = "file:///android_asset/H5/code/dist/index.html#/alertlist";
        // Both urls are consumed (true). The own link is loaded into this WebView, while the other
        // site leaves the last loaded url unchanged.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, own));
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/help"));
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());
        // The other site is handed out as an ACTION_VIEW intent carrying that exact uri.
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/help"), view.getData());
    }

    /** A page that routes itself to a main url is a main page: the first back asks to press again. */
    @Test
    public void backOnAPageRoutedToAMainUrlAsksToPressAgain() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        // The page declares "home" a main route, and the history entry below makes
        // index.html#/home the current url.
        page.publish("request/other/setMainUrl", "{\"urls\":[\"home\"]}");
        shadowOf(page.activity.getWebView()).pushEntryToHistory(PageHarness.INDEX + "#/home");
        // onKeyDown consumes back (true) and keeps the activity open, showing the
        // once_more_exit_app toast instead.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.activity.isFinishing());
        assertEquals(page.activity.getString(R.string.once_more_exit_app), ShadowToast.getTextOfLatestToast());
    }
}
