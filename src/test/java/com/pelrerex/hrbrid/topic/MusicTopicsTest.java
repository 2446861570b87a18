/*
 * Tests the page's audioPlay and assist topics against MusicPlayerService using Robolectric's
 * ShadowMediaPlayer. Setup registers three 600-second tracks that prepare at once and captures
 * each created MediaPlayer and its shadow through a create listener. It then resets the service
 * singleton and opens a page that starts playing list L1. Each test publishes requests and reads
 * the newest post/audioPlay/changed through changed(), which reduces it to id/state/list. The
 * states observed are 0 playing, 1 paused and 2 stopped.
 */
package com.pelrerex.hrbrid.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.util.MusicPlayerService;
import com.pelrerex.sdk.BleSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The page's audioPlay and assist (sleep-aid timer) requests, played by MusicPlayerService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class MusicTopicsTest {

    /**
     * These are only paths: the shadow serves them from the media info registered in playList, so
     * no files need to exist.
     */
    private static final String[] TRACKS = {"/sdcard/BabyNite/music/11", "/sdcard/BabyNite/music/12", "/sdcard/BabyNite/music/13"};
    /**
     * Reassigned by the create listener, so these always refer to the most recently created
     * player.
     */
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer player;
    private PageHarness page;

    @Before
    public void playList() {
        for (String track : TRACKS) {
            // MediaInfo(600_000, 0) means 600 s long with no prepare delay, so a track starts
            // within the same looper idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            mediaPlayer = mp;
            player = shadow;
        });
        // Without the reset, the service singleton from an earlier test would keep its list,
        // player and timer.
        PageHarness.resetSingleton(MusicPlayerService.class, "sInstance");
        page = PageHarness.open(PageHarness.INDEX);
        // The wildcard catches every response topic, including response/audioPlay/info read at the
        // end of the first test.
        page.subscribe("response/*");
        page.subscribe("post/audioPlay/changed");
        // Mode 0 at volume 0.4; the first entry, id 11, starts, which is why the first assertion
        // expects 11/0/L1.
        page.publish("request/audioPlay/play", "{\"audioListID\":\"L1\",\"volume\":0.4,\"mode\":\"0\",\"data\":["
                + "{\"id\":11,\"url\":\"" + TRACKS[0] + "\"},{\"id\":12,\"url\":\"" + TRACKS[1] + "\"},{\"id\":13,\"url\":\"" + TRACKS[2] + "\"}]}");
    }

    /** The newest post/audioPlay/changed the page got: "id/state/list". */
    private static String changed() {
        // last returns the newest post on that topic; if none arrived, this line throws a
        // NullPointerException.
        JsonObject data = PageHarness.last("post/audioPlay/changed").getAsJsonObject("data");
        return data.get("id").getAsInt() + "/" + data.get("state").getAsInt() + "/" + data.get("audioListID").getAsString();
    }

    @Test
    public void pageControlsThePlayerThroughTheTrackList() {
        assertEquals("11/0/L1", changed());
        assertEquals(0.4f, player.getLeftVolume(), 0);
        page.publish("request/audioPlay/playNext", "{}");
        assertEquals("12/0/L1", changed());
        assertEquals(DataSource.toDataSource(TRACKS[1]), player.getDataSource());
        // From 12, one playPrevious goes to 11 and the second wraps to the last entry, 13, so
        // previous wraps around the list.
        page.publish("request/audioPlay/playPrevious", "{}");
        page.publish("request/audioPlay/playPrevious", "{}");
        assertEquals("13/0/L1", changed());
        page.publish("request/audioPlay/pause", "{}");
        assertEquals("13/1/L1", changed());
        page.publish("request/audioPlay/resume", "{}");
        assertEquals("13/0/L1", changed());
        page.publish("request/audioPlay/mode", "{\"mode\":1}"); // the playing track loops at once
        assertTrue(mediaPlayer.isLooping());
        page.publish("request/audioPlay/mode", "{\"mode\":0}");
        assertFalse(mediaPlayer.isLooping());
        page.publish("request/audioPlay/setVolume", "{\"volume\":0.8}");
        assertEquals(0.8f, player.getLeftVolume(), 0);
        // The list is replaced with L2 = [13, 11] while 13 keeps playing, and the new volume
        // applies at once. The next track is then looked up in the new list, so playNext after 13
        // gives 11.
        page.publish("request/audioPlay/updateAudioPlayEnvironment", "{\"audioListID\":\"L2\",\"volume\":0.2,\"data\":["
                + "{\"id\":13,\"url\":\"" + TRACKS[2] + "\"},{\"id\":11,\"url\":\"" + TRACKS[0] + "\"}]}");
        assertEquals(0.2f, player.getLeftVolume(), 0);
        page.publish("request/audioPlay/playNext", "{}");
        assertEquals("11/0/L2", changed());
        // After stop, the info answer still names the last track, 11, now with state 2.
        page.publish("request/audioPlay/stop", "{}");
        page.publish("request/audioPlay/info", "{}");
        JsonObject info = PageHarness.last("response/audioPlay/info").getAsJsonObject("data");
        assertEquals(11, info.get("id").getAsInt());
        assertEquals(2, info.get("state").getAsInt());
    }

    @Test
    public void stopOrPauseWhileATrackPreparesHoldsItAndStopGivesUpAudioFocus() {
        String slow = "/sdcard/BabyNite/music/14"; // takes a second to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(600_000, 1000));
        String play = "{\"audioListID\":\"L1\",\"volume\":0.4,\"data\":[{\"id\":14,\"url\":\"" + slow + "\"}]}";
        // Stop arrives while the slow track is still preparing. After 2 s the prepare has
        // finished, but the track must stay stopped.
        page.publish("request/audioPlay/play", play);
        page.publish("request/audioPlay/stop", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("14/2/L1", changed());
        assertFalse(mediaPlayer.isPlaying());
        AudioManager am = page.activity.getSystemService(AudioManager.class);
        // The listener given up on stop must be the very object that requested focus.
        assertSame(shadowOf(am).getLastAudioFocusRequest().listener, shadowOf(am).getLastAbandonedAudioFocusListener());

        // The same race with pause: the prepared track is held paused (state 1), and resume then
        // starts it.
        page.publish("request/audioPlay/play", play);
        page.publish("request/audioPlay/pause", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("14/1/L1", changed());
        assertFalse(mediaPlayer.isPlaying());
        page.publish("request/audioPlay/resume", "{}");
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void sleepAidTimerStopsTheMusicUnlessCancelled() {
        // A 60 s timer started and cancelled at once must not fire, so track 11 is still playing
        // after 61 s.
        page.publish("request/assist/startTiming", "{\"time\":60,\"smart\":0}");
        page.publish("request/assist/stopTiming", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("11/0/L1", changed());
        page.publish("request/assist/startTiming", "{\"time\":60,\"smart\":0}");
        // After 59 s the track still plays; the 60th second stops it (state 2).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("11/0/L1", changed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("11/2/L1", changed());
        // playNext restarts on 12. The second startTiming replaces the first, so nothing happens
        // at 61 s and the stop comes at 120 s (61 + 59).
        page.publish("request/audioPlay/playNext", "{}");
        page.publish("request/assist/startTiming", "{\"time\":60,\"smart\":0}");
        page.publish("request/assist/startTiming", "{\"time\":120,\"smart\":0}"); // replaces the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("12/0/L1", changed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("12/2/L1", changed());
    }

    /** Smart sleep aid looks for the sensor once a second: its alarm rings a second ahead, and is set again when it rings. */
    @Test
    public void smartSleepAidAlarmRingsASecondAhead() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        page.publish("request/assist/startTiming", "{\"time\":3600,\"smart\":1}");
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        // The trigger must be 1000 ms after some moment between before and now, because the exact
        // time the alarm was set is unknown.
        assertTrue(tick.getTriggerAtMs() >= before + 1000 && tick.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        before = System.currentTimeMillis();
        // Delivers the alarm's saved intent as a broadcast, as the alarm would when it rings. The
        // receiver must then schedule the next tick.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(tick.operation).getSavedIntent());
        PageHarness.idle();
        // The alarm set again on ringing is at least a second after the ring.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= before + 1000);
    }

    @Test
    public void smartSleepAidStopsTheMusicWhenTheSensorReportsSleep() {
        // A real-time push (message 7): time, offset, 1 record, 1 field (type 5 sleep flag, 1 byte) = 1
        byte[] realtime = {0, 0, 0, 0, 0, 0, 0, 1, 1, 5, 1, 1};
        // Feeds a frame to TopicManager as if it came over BLE, then idles so a resulting stop
        // reaches the page.
        Runnable asleep = () -> {
            TopicManager.getInstance().handleBleData(BleSensor.frame((byte) 1, (byte) 1, (byte) 7, (short) 1, realtime));
            PageHarness.idle();
        };
        // Smart mode is started and cancelled before the sensor reports sleep, so the report must
        // leave track 11 playing.
        page.publish("request/assist/startTiming", "{\"time\":3600,\"smart\":1}");
        page.publish("request/assist/stopTiming", "{}");
        asleep.run(); // smart mode ended with the timer
        assertEquals("11/0/L1", changed());
        page.publish("request/assist/startTiming", "{\"time\":3600,\"smart\":1}");
        // With smart mode active, the sleep flag stops the music (state 2).
        asleep.run();
        assertEquals("11/2/L1", changed());
        // Music restarts on 12 after the sleep stop. Because that stop ended smart mode, a further
        // report changes nothing.
        page.publish("request/audioPlay/playNext", "{}");
        asleep.run(); // and with the music it stopped
        assertEquals("12/0/L1", changed());
    }
}
