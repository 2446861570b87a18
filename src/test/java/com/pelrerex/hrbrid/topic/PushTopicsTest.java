/*
 * Checks the push topics through Robolectric shadows of the notification and alarm managers, and
 * through JPush's alias and tags. In the local-notification test, the page only starts AppService.
 * The test builds the service from each started intent, moves the main looper's clock to the alarm
 * time, and hands the alarm's saved intent back to the service, as the system would.
 */
package com.pelrerex.hrbrid.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.pelrerex.hrbrid.AppService;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.db.PushDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The page's push requests: notification switch, JPush alias and tags, local notifications. */
@RunWith(RobolectricTestRunner.class)
// AppService is instrumented so that its clock is Robolectric's, which the test can move on.
@Config(shadows = PageHarness.RecordingWebView.class, instrumentedPackages = "com.pelrerex.hrbrid.AppService")
public class PushTopicsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Read through its shadow to see which alarms are scheduled and with what timing.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void enableAndSetAliasAnswerFromThePhoneAndJPush() {
        // Notifications are switched off at the platform, so enable answers 0.
        shadowOf(nm).setNotificationsEnabled(false);
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        // Subscribes to every response topic, so PageHarness.last can read each reply.
        page.subscribe("response/*");
        page.publish("request/push/enable", "{}");
        assertEquals(0, PageHarness.last("response/push/enable").getAsJsonObject("data").get("enable").getAsInt());
        page.publish("request/push/setAlias", "{\"userId\":\"u42\"}");
        assertEquals(0, PageHarness.last("response/push/setAlias").get("status").getAsInt());
        // setAlias passes the user id to JPush as its alias and sets exactly one tag, en_US.
        assertEquals("u42", JPushInterface.getAlias());
        assertEquals(Collections.singleton("en_US"), JPushInterface.getTags());
    }

    @Test
    public void localNotificationShowsAtItsTimeAndRemoveAllLocalUnschedules() {
        // Clears the DAO's singleton, so local notifications stored by an earlier test are not
        // picked up here.
        PageHarness.resetSingleton(PushDao.class, "instance");
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        // One hour ahead, in seconds; the alarm below is checked in milliseconds, hence at * 1000.
        long at = ShadowSystem.currentTimeMillis() / 1000 + 3600;
        page.publish("request/push/addLocal", "{\"title\":\"Bedtime\",\"message\":\"Start the sleep aid\",\"action\":\"a\",\"timestamp\":" + at + "}");
        // The system runs the service the page started.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at * 1000, alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle()); // exact, and also when the phone is idle
        assertEquals(0, alarm.getWindowLengthMs());
        // Nothing is shown before the trigger time.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Moves the clock the full hour; the instrumented AppService reads this clock, so the
        // notification is now due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        // Replays the alarm's saved intent into the running service, which then shows the
        // notification.
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bedtime", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Start the sleep aid", shown.extras.getString(Notification.EXTRA_TEXT));

        page.publish("request/push/addLocal", "{\"title\":\"Later\",\"message\":\"m\",\"action\":\"a\",\"timestamp\":" + (at + 60) + "}");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Only the new alarm is pending; the one that fired is no longer scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        page.publish("request/push/removeAllLocal", "{}");
        // removeAllLocal stops AppService; once the service is destroyed, no alarm is left.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
