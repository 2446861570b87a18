/*
 * Robolectric tests for the tabbed main screen that opens when an H5 page publishes
 * request/page/toMainPage. openFromPage makes PageHarness publish that topic from the index page,
 * then builds MainActivity from the intent the WebActivity started. The helpers find the tab
 * WebView currently shown in R.id.content and push JsActionPackets through its Android4Js bridge.
 * Each answer is checked in two ways: through PageHarness.last, and by comparing the newest script
 * in RecordingWebView.scripts with that tab's last evaluated script. This shows the reply ran in
 * that page and not in another one. Every test starts with openFromPage, which resets the
 * TopicManager singleton and the recorded scripts through PageHarness.open.
 */
package com.pelrerex.hrbrid;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.BaseWebFragment;
import com.pelrerex.h5framework.util.Android4Js;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.h5framework.util.CommonBleSocket4Js;
import com.pelrerex.h5framework.util.JsPage;
import com.pelrerex.h5framework.util.SocketHelper4WebView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RecordingWebView shadow records every evaluated script, so scripts.get(scripts.size() - 1)
 * has something to read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class MainActivityTest {

    /** Starts MainActivity with the intent a page's request/page/toMainPage starts. */
    private static ActivityController<MainActivity> openFromPage() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        page.publish("request/page/toMainPage", "{}");
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the lifecycle up to resumed, and idle() then runs the work it posted to the
        // main looper before the tab page is inspected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        PageHarness.idle();
        return main;
    }

    private static WebView tabPage(MainActivity main) {
        // The fragment is looked up on each call, so the result follows whichever BaseWebFragment
        // occupies R.id.content after a tab change.
        return ((BaseWebFragment) main.getFragmentManager().findFragmentById(R.id.content)).getWebView();
    }

    /** Sends a JsActionPacket from the showing tab page through its Android4Js bridge. */
    private static void send(MainActivity main, String oper, String topic, String data) {
        PageHarness.send((Android4Js) shadowOf(tabPage(main)).getJavascriptInterface(BaseWebActivity.JS_NAME_ANDROID), oper, topic, data, 0);
    }

    private static String shownUrl(MainActivity main) {
        return shadowOf(tabPage(main)).getLastLoadedUrl();
    }

    @Test
    public void toMainPageShowsTab1AndCheckingTab3ShowsTab3() {
        MainActivity main = openFromPage().get();
        // Only the prefix is compared, so the query string after tab1.html is not pinned.
        assertTrue(shownUrl(main).startsWith("file:///android_asset/dist/tab1.html?"));
        ((RadioButton) main.findViewById(R.id.rb_tab3)).setChecked(true);
        // The looper must run before the url is read, so that work posted by the check change has
        // finished.
        PageHarness.idle();
        assertTrue(shownUrl(main).startsWith("file:///android_asset/dist/tab3.html?"));
    }

    @Test
    public void tabPageRequestIsAnsweredInThatPage() {
        MainActivity main = openFromPage().get();
        ((RadioButton) main.findViewById(R.id.rb_tab2)).setChecked(true);
        PageHarness.idle();
        send(main, "subscribe", "response/*", null);
        send(main, "publish", "request/other/getUUID", "{}");
        assertEquals(32, PageHarness.last("response/other/getUUID").getAsJsonObject("data").get("UUID").getAsString().length());
        List<String> scripts = PageHarness.RecordingWebView.scripts;
        // Matching the newest recorded script to this WebView's last script shows the answer
        // reached the tab2 page.
        assertEquals(scripts.get(scripts.size() - 1), shadowOf(tabPage(main)).getLastEvaluatedJavascript());
    }

    /** Closes a page with the back key, as the user does. */
    private static void back(ActivityController<WebActivity> page) {
        // A full down and up pair is dispatched, as a real key press delivers it.
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.get().isFinishing());
        // The page is driven to destroyed before the caller resumes the page below it.
        page.pause().stop().destroy();
    }

    /** The page's CommonBleSocket4Js BLE and socket callbacks are answered in that page. */
    private static void bridgeAnswersIn(WebView page, String callback) throws Exception {
        CommonBleSocket4Js js = (CommonBleSocket4Js) shadowOf(page).getJavascriptInterface(BaseWebActivity.JS_NAME_BLE_SOCKET);
        List<String> scripts = PageHarness.RecordingWebView.scripts;
        js.openBluetoothAdapter(JsPage.arg("callback", callback + "Opened"));
        JsPage.await(callback + "Opened");
        // The open callback's script must be the newest one run anywhere, and it must be this
        // page's last script.
        assertEquals(scripts.get(scripts.size() - 1), shadowOf(page).getLastEvaluatedJavascript());
        int port;
        // Port 0 asks the system for a free port. That socket is closed at once, so nothing
        // listens there and the connect below is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        js.connectSocket(JsPage.arg("ip", "127.0.0.1", "port", port, "callback", callback + "Refused"));
        JsPage.await(callback + "Refused");
        assertEquals(scripts.get(scripts.size() - 1), shadowOf(page).getLastEvaluatedJavascript());
    }

    /**
     * A page opened from a tab, and one opened from that page, close with the back key: the page
     * below answers the requests and bridge callbacks again, and the same link opens the page again.
     */
    @Test
    public void tabIsAnsweredAgainAfterThePageItOpenedCloses() throws Exception {
        // These helper singletons are cleared so this test does not start with instances left over
        // from earlier tests.
        PageHarness.resetSingleton(BleHelper4WebView.class, "instance");
        PageHarness.resetSingleton(SocketHelper4WebView.class, "sInstance");
        // The default adapter is shown as enabled, so openBluetoothAdapter has an adapter to open.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> controller = openFromPage();
        MainActivity main = controller.get();
        String jump = "{\"type\":0,\"url\":\"/dist/index.html\",\"router\":\"/detail\"}";
        send(main, "publish", "request/page/jumpToPage", jump);
        // main is paused before the opened page is set up, in the order a real switch uses: the
        // old activity pauses before the new one resumes.
        ActivityController<WebActivity> opened = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity());
        controller.pause();
        opened.setup();
        // The opened page makes the same jump with router /more, which stacks a second page above
        // it.
        PageHarness.send((Android4Js) shadowOf(opened.get().getWebView()).getJavascriptInterface(BaseWebActivity.JS_NAME_ANDROID),
                "publish", "request/page/jumpToPage", jump.replace("detail", "more"), 0);
        ActivityController<WebActivity> above = Robolectric.buildActivity(WebActivity.class, shadowOf(opened.get()).getNextStartedActivity());
        opened.pause();
        above.setup();
        back(above);
        // After the top page closes, the page below resumes and must again get its own bridge
        // callbacks.
        opened.resume();
        bridgeAnswersIn(opened.get().getWebView(), "page");

        back(opened);
        // With both pages closed, the tab resumes and must receive request answers and bridge
        // callbacks in its own WebView.
        controller.resume();
        send(main, "subscribe", "response/*", null);
        send(main, "publish", "request/network/status", "{}");
        assertNotNull(PageHarness.last("response/network/status"));
        List<String> scripts = PageHarness.RecordingWebView.scripts;
        assertEquals(scripts.get(scripts.size() - 1), shadowOf(tabPage(main)).getLastEvaluatedJavascript());
        bridgeAnswersIn(tabPage(main), "tab");

        send(main, "publish", "request/page/jumpToPage", jump);
        // The same link sent again must start an activity again.
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void blockUIMasksTabsAndBackReachesThePage() {
        MainActivity main = openFromPage().get();
        send(main, "subscribe", "post/other/returnKeyClicked", null);
        // The colour 0xFF3366 is sent as a decimal int. Alpha 0.5 is expected to become 128 (0x80)
        // of 255, so the mask colour is Color.argb(128, 0xFF, 0x33, 0x66). Duration 0 lets the
        // visibility be checked right away.
        send(main, "publish", "post/other/blockUI", "{\"color\":" + 0xFF3366 + ",\"alpha\":0.5,\"duration\":0}");
        View mask = main.findViewById(R.id.tab_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(Color.argb(128, 0xFF, 0x33, 0x66), ((ColorDrawable) mask.getBackground()).getColor());

        // While the mask is up, back must reach the page as post/other/returnKeyClicked, which was
        // subscribed above, and must not finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(PageHarness.last("post/other/returnKeyClicked"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unblockUIHidesTheMask() {
        MainActivity main = openFromPage().get();
        // The mask is first shown fully opaque, and then unblockUI with duration 0 must hide it
        // completely.
        send(main, "publish", "post/other/blockUI", "{\"color\":0,\"alpha\":1,\"duration\":0}");
        send(main, "publish", "post/other/unblockUI", "{\"duration\":0}");
        assertEquals(View.GONE, main.findViewById(R.id.tab_mask).getVisibility());
    }
}
