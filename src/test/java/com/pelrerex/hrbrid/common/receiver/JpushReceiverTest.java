/*
 * Drives JPush notification broadcasts through the application and checks their effects. A
 * received notification is forwarded to a page that subscribed to post/push/notice. An opened
 * notification starts WebActivity on the alert-list route in a new task.
 */
package com.pelrerex.hrbrid.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** JPush's notification broadcasts, delivered to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class JpushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void jpush(String action) {
        // The action is built from the suffix callers pass. The category is the package name, so
        // the broadcast matches a receiver filtered on it.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName());
        // Every broadcast carries notification id 7, so both actions see the same extra.
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        app.sendBroadcast(intent);
        // Without idling, the receiver's posted work might not have run when the assertions read
        // the page or the started activity.
        PageHarness.idle();
    }

    @Test
    public void receivedNotificationReachesTheSubscribedPage() {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        // The subscription must exist before the broadcast, or the forwarded post has no listener
        // to record it.
        page.subscribe("post/push/notice");
        jpush("NOTIFICATION_RECEIVED");
        assertNotNull(PageHarness.last("post/push/notice"));
    }

    @Test
    public void openedNotificationOpensTheAlertList() {
        jpush("NOTIFICATION_OPENED");
        // This returns null if the receiver started nothing, and the next line would then fail
        // with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("extra_url").endsWith("&route=alertlist&routeParam-jumpPush=1#/alertlist"));
        // A start made from a receiver's context rather than an activity needs this flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
