/*
 * Tests the bridge's topic channel, page and screen control, and the other requests, each against
 * a page opened through PageHarness. The before hook resets the PageController singleton so the
 * page stack starts empty in every test. count tallies every packet the page has received on one
 * exact topic, which tells whether a message was delivered, held back or re-sent. Answers are read
 * with PageDataTest's data and status helpers, which wait for replies sent off the main thread.
 */
package com.pelrerex.hrbrid.topic;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.MainActivity;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.PageController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.pelrerex.hrbrid.topic.PageDataTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic channel itself, the page's control of pages and screens, and the "other" requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PageControlTest {

    @Before
    public void freshPageStack() {
        // Without this, pages opened by an earlier test would remain on the controller's stack.
        PageHarness.resetSingleton(PageController.class, "instance");
    }

    /**
     * Counts all packets recorded so far, not only new ones, so assertions compare running totals.
     */
    private static int count(String topic) {
        int n = 0;
        for (JsonObject p : PageHarness.received()) {
            n += topic.equals(p.get("topic").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void topicChannelFollowsWildcardsAndKeepsLevelOnePacketsUntilAcked() {
        PageHarness page = PageDataTest.open("response/data/*");
        page.publish("request/network/status", "{}");
        page.publish("request/data/getCache", "{\"data\":[]}");
        assertEquals(0, count("response/network/status"));
        assertEquals(-5, PageDataTest.status("response/data/getCache"));
        page.unsubscribe("response/*");
        page.publish("request/data/getCache", "{\"data\":[]}");
        assertEquals(1, count("response/data/getCache"));

        // A level-1 post published natively before the page subscribes to its topic is held rather
        // than dropped.
        TopicManager.getInstance(page.activity).publish("{\"msgID\":\"k1\",\"topic\":\"post/push/notice\",\"level\":1}");
        assertEquals(0, count("post/push/notice"));
        page.subscribe("post/push/*");
        page.subscribe("post/other/x");
        assertEquals(2, count("post/push/notice"));
        // The ack carries the same msgID k1 with status 0 and is sent Base64-encoded through
        // dataReceived. After it, a further subscribe no longer re-sends, so the count stays at 2.
        String ack = "{\"oper\":\"publish\",\"payload\":{\"msgID\":\"k1\",\"topic\":\"ack/push/notice\",\"status\":0}}";
        page.bridge().dataReceived(Base64.encodeToString(ack.getBytes(), Base64.NO_WRAP));
        page.subscribe("post/other/y");
        assertEquals(2, count("post/push/notice"));
    }

    @Test
    public void pageControlOpensPagesAndScreensAndBlocksBack() {
        PageHarness page = PageDataTest.open("response/*", "ack/*", "post/*");
        ShadowActivity shadow = shadowOf(page.activity);
        // Type 0 resolves the url under the bundled assets, puts the router after the hash, and
        // appends the query among other parameters, browsHeight among them.
        page.publish("request/page/jumpToPage", "{\"type\":0,\"url\":\"/dist/index.html\",\"router\":\"/detail\",\"query\":\"id=3\"}");
        PageHarness.idle();
        String url = shadow.getNextStartedActivity().getStringExtra("extra_url");
        assertTrue(url, url.startsWith("file:///android_asset/H5/code/dist/index.html#/detail?") && url.contains("&id=3&browsHeight="));
        // Type 2 hands the url to an outside viewer with the router appended after a hash.
        page.publish("request/page/jumpToPage", "{\"type\":2,\"url\":\"https://example.com/a\",\"router\":\"/b\"}");
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a#/b", browser.getDataString());
        page.publish("request/page/updateApp", "{}");
        assertEquals(UpgradeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page.publish("request/page/toMainPage", "{}");
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PageDataTest.status("response/page/toMainPage"));

        View splash = page.activity.findViewById(R.id.layout_splash);
        page.publish("post/page/startShowH5", "{}");
        // The splash must be hidden once the main looper has run for up to 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, splash.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the UI is blocked, back is swallowed. After unblockUI, the second back reaches the
        // page as returnKeyClicked, so exactly one arrives.
        page.publish("post/other/blockUI", "{\"color\":0,\"alpha\":0.5,\"duration\":300}");
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        page.publish("post/other/unblockUI", "{}");
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, count("post/other/returnKeyClicked"));
        assertEquals(0, PageDataTest.status("ack/other/unblockUI"));

        page.publish("request/page/logoutToPage", "{}");
        assertTrue(page.activity.isFinishing());
        // A fresh page is opened to check that back alone also finishes its activity.
        page = PageHarness.open(PageHarness.INDEX);
        page.publish("request/page/back", "{}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void otherRequestsAnswerFromThePhoneAndMainUrlsArmTheExitKey() {
        // The hash path starts with home, the entry setMainUrl later lists, so the page counts as
        // a main url.
        PageHarness page = PageHarness.open(PageHarness.INDEX + "#/home/index?x=1");
        page.subscribe("response/other/*");
        ShadowActivity shadow = shadowOf(page.activity);
        // With the system set to 24-hour time, timeMode answers mode 1.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        page.publish("request/other/timeMode", "{}");
        assertEquals(1, data("response/other/timeMode").get("mode").getAsInt());
        page.publish("request/other/openSystemSettingAboutPage", "{}");
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        page.publish("request/other/openSystemBleSetting", "{}");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadow.getNextStartedActivity().getAction());
        // Current version 1 and newer version 2 give status 1. appVerInfo is then replaced so the
        // shared static doesn't carry these codes into other tests.
        GlobalInfo.appVerInfo.curVerCode = 1;
        GlobalInfo.appVerInfo.newVerCode = 2;
        page.publish("request/other/checkAppVersion", "{}");
        GlobalInfo.appVerInfo = new VersionInfo();
        assertEquals(1, data("response/other/checkAppVersion").get("status").getAsInt());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Once home is a main url, the first back is consumed (onKeyDown returns true) and shows
        // the exit toast. A second back finishes the activity.
        page.publish("request/other/setMainUrl", "{\"urls\":[\"home\"]}");
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(page.activity.getString(R.string.once_more_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.activity.isFinishing());
    }
}
