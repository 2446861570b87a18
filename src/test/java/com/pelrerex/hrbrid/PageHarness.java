package com.pelrerex.hrbrid;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.util.Android4Js;
import com.pelrerex.h5framework.util.JsPage;
import com.pelrerex.hrbrid.topic.TopicManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays an H5 page for tests: opens a WebActivity on a url, sends the page's JsActionPackets
 * through the Android4Js bridge the activity added, and reads every onDataFromApp call the app
 * makes back into the page. Tests using it need {@code @Config(shadows = PageHarness.RecordingWebView.class)}.
 */
public class PageHarness {

    public static final String INDEX = "file:///android_asset/H5/code/dist/index.html";

    /** Keeps every script the app runs in a page, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One static list serves all WebViews and is cleared by open(). It is copy-on-write
         * because other threads may add scripts while a test reads it.
         */
        public static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps ShadowWebView's last-evaluated script, which tests compare
            // against this list.
            super.evaluateJavascript(script, callback);
        }
    }

    public final ActivityController<WebActivity> controller;
    public final WebActivity activity;
    /**
     * Static and never reset, so message ids keep rising across pages and tests. The first one is
     * 1.
     */
    private static int msgId;

    private PageHarness(ActivityController<WebActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens a WebActivity as the splash does, with a fresh TopicManager for this test's app. */
    public static PageHarness open(String url) {
        // Clearing TopicManager keeps subscriptions from earlier tests from answering this page.
        resetSingleton(TopicManager.class, "instance");
        RecordingWebView.scripts.clear();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class);
        // The url reaches WebActivity under the "extra_url" extra.
        intent.putExtra("extra_url", url);
        PageHarness page = new PageHarness(Robolectric.buildActivity(WebActivity.class, intent).setup());
        idle();
        return page;
    }

    /**
     * Sets a static field to null. A missing field fails the test with an AssertionError.
     */
    public static void resetSingleton(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's bridge object, as the page's script reaches it. */
    public Android4Js bridge() {
        return (Android4Js) shadowOf(activity.getWebView()).getJavascriptInterface(BaseWebActivity.JS_NAME_ANDROID);
    }

    public void subscribe(String topic) {
        send("subscribe", topic, null, 0);
    }

    public void unsubscribe(String topic) {
        send("unsubscribe", topic, null, 0);
    }

    /** Publishes a packet; data is a JSON string, a Map or a bean. */
    public void publish(String topic, Object data) {
        send("publish", topic, data, 0);
    }

    public void send(String oper, String topic, Object data, int level) {
        send(bridge(), oper, topic, data, level);
    }

    /** Sends a JsActionPacket through a page's Android4Js bridge, as the page's script does. */
    public static void send(Android4Js bridge, String oper, String topic, Object data, int level) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("msgID", ++msgId);
        payload.put("topic", topic);
        payload.put("level", level);
        if (data != null) {
            // A String is parsed into JSON so it is nested as an object rather than a quoted
            // string. Maps and beans are left for Gson. Null data leaves the key out.
            payload.put("data", data instanceof String ? JsonParser.parseString((String) data) : data);
        }
        Map<String, Object> action = new HashMap<>();
        action.put("oper", oper);
        action.put("payload", payload);
        byte[] json = new Gson().toJson(action).getBytes(StandardCharsets.UTF_8);
        // NO_WRAP sends the Base64 as one line with no breaks.
        bridge.dataReceived(Base64.encodeToString(json, Base64.NO_WRAP));
        // Idling delivers answers posted to the main looper before this returns.
        idle();
    }

    /** Every payload the app has sent the page so far, oldest first. */
    public static List<JsonObject> received() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement action : JsPage.calls(BaseWebActivity.JS_FUNCTION_RECEIVE)) {
            list.add(action.getAsJsonObject().getAsJsonObject("payload"));
        }
        return list;
    }

    /** The newest payload on the topic, or null. */
    public static JsonObject last(String topic) {
        JsonObject found = null;
        for (JsonObject p : received()) {
            // Keeps overwriting, so the last match is the newest.
            if (topic.equals(p.get("topic").getAsString())) {
                found = p;
            }
        }
        return found;
    }

    /** Waits (running the main looper) up to ms for a payload on the topic that other threads send. */
    public static JsonObject await(String topic, long ms) {
        // Checks every 20 ms. It returns null if nothing arrives by the deadline, and a ms of 0
        // checks once.
        long end = System.currentTimeMillis() + ms;
        JsonObject p;
        while ((p = last(topic)) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return p;
    }
}
