package com.pelrerex.h5framework.util;

import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.hrbrid.PageHarness;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: an H5 page calling the CommonBleSocket4Js bridge of a WebActivity opened with
 * PageHarness (tests need {@code @Config(shadows = PageHarness.RecordingWebView.class)}). Arguments go
 * as base64 JSON naming the callback; {@link #await} reads what the app passed to that page function.
 */
public class JsPage {
    public final PageHarness page;
    public final CommonBleSocket4Js js;

    private JsPage(PageHarness page) {
        this.page = page;
        // The object the activity registered under JS_NAME_BLE_SOCKET; null when nothing was
        // registered there.
        js = (CommonBleSocket4Js) shadowOf(page.activity.getWebView()).getJavascriptInterface(BaseWebActivity.JS_NAME_BLE_SOCKET);
    }

    /** Opens the page with fresh bridge helpers (they are singletons kept across tests). */
    public static JsPage open() {
        PageHarness.resetSingleton(BleHelper4WebView.class, "instance");
        PageHarness.resetSingleton(SocketHelper4WebView.class, "sInstance");
        PageHarness.resetSingleton(com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager.class, "sManager");
        return new JsPage(PageHarness.open(PageHarness.INDEX));
    }

    /** The page's argument: base64 of a JSON object of the given keys and values. */
    public static String arg(Object... keysAndValues) {
        Map<Object, Object> map = new LinkedHashMap<>();
        // Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // NO_WRAP keeps the argument on one line however long the JSON grows.
        return Base64.encodeToString(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A base64 JSON value the bridge returned or passed. */
    public static JsonElement json(String base64) {
        // DEFAULT decoding accepts wrapped and unwrapped base64 alike.
        return JsonParser.parseString(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /** Every value the app has passed to the page function fn, oldest first. */
    public static List<JsonElement> calls(String fn) {
        // Idling first lets scripts the app posted to the main looper reach the recorded list.
        PageHarness.idle();
        List<JsonElement> list = new ArrayList<>();
        for (String script : PageHarness.RecordingWebView.scripts) {
            // The "('" after the name makes the match exact, so "state" does not pick up calls of
            // "stateX". For fn "cb" and "cb('XYZ')" the substring runs from index 4 to two before
            // the end, giving XYZ.
            if (script.startsWith(fn + "('")) {
                list.add(json(script.substring(fn.length() + 2, script.length() - 2)));
            }
        }
        return list;
    }

    /** Waits (running the main looper) up to 5 s for the count-th call of fn and returns its value. */
    public static JsonElement await(String fn, int count) {
        // Wall-clock deadline, since the bridge may answer from background threads the looper does
        // not drive.
        long end = System.currentTimeMillis() + 5000;
        List<JsonElement> list;
        while ((list = calls(fn)).size() < count && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (list.size() < count) {
            throw new AssertionError("page function " + fn + " called " + list.size() + " times, expected " + count);
        }
        // count starts at 1; a count of 0 would ask for index -1.
        return list.get(count - 1);
    }

    public static JsonElement await(String fn) {
        return await(fn, 1);
    }
}
