/*
 * Tests TopicManager's data requests and provides the answer, data, status and open helpers that
 * PageControlTest imports. answer waits for a reply that may come from a worker thread and fails
 * with the topic's name if none arrives; data and status read its fields. The tests cover stored
 * versus cached values across a page's lifetime and signed verify answers. They also cover the H5
 * log file, report storage by time range, and analysis of reports and raw sensor samples.
 */
package com.pelrerex.hrbrid.topic;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.db.ReportDao;
import com.pelrerex.hrbrid.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The page's data requests through TopicManager: stored and cached values, signatures, H5 logs,
 * sleep reports and their analysis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PageDataTest {

    /** The newest answer on topic, waiting up to 5 s for one sent from a worker thread. */
    static JsonObject answer(String topic) {
        // await gives null when nothing arrived within 5000 ms.
        JsonObject p = PageHarness.await(topic, 5000);
        assertTrue("no " + topic, p != null);
        return p;
    }

    static JsonObject data(String topic) {
        return answer(topic).getAsJsonObject("data");
    }

    static int status(String topic) {
        return answer(topic).get("status").getAsInt();
    }

    /**
     * Subscribes each topic in order before returning, so a test can publish at once.
     */
    static PageHarness open(String... subscribe) {
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        for (String topic : subscribe) {
            page.subscribe(topic);
        }
        return page;
    }

    @Test
    public void storedValuesOutliveThePageAndCachedOnesStayInMemory() {
        PageHarness page = open("response/*");
        page.publish("request/data/put", "{\"data\":[{\"key\":\"name\",\"value\":\"Ann\"},{\"key\":\"age\",\"value\":\"3\"}]}");
        page.publish("request/data/cache", "{\"data\":[{\"key\":\"tab\",\"value\":\"2\"}]}");
        // The first page's activity runs through pause, stop and destroy before a new page is
        // opened.
        page.controller.pause().stop().destroy();

        // Put values outlive the first page. The deleted key age reads back with an empty value
        // rather than being left out.
        page = open("response/*");
        page.publish("request/data/delete", "{\"data\":[\"age\"]}");
        page.publish("request/data/get", "{\"data\":[\"name\",\"age\"]}");
        assertEquals("[{\"key\":\"name\",\"value\":\"Ann\"},{\"key\":\"age\",\"value\":\"\"}]", data("response/data/get").get("data").toString());
        // The cached tab also outlives the first page. After deleteCache, the same key answers an
        // empty value.
        page.publish("request/data/getCache", "{\"data\":[\"tab\"]}");
        assertEquals("2", data("response/data/getCache").getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsString());
        page.publish("request/data/deleteCache", "{\"data\":[\"tab\"]}");
        page.publish("request/data/getCache", "{\"data\":[\"tab\"]}");
        assertEquals("", data("response/data/getCache").getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsString());
        // An empty key list is answered with status -5 instead of data.
        page.publish("request/data/get", "{\"data\":[]}");
        assertEquals(-5, status("response/data/get"));
    }

    @Test
    public void verifyAnswersAreSignedWithTheirTime() throws Exception {
        PageHarness page = open("response/data/verify/*");
        // Reads the private static PASSWORD by reflection so the test can recompute the signature.
        Field secret = TopicManager.class.getDeclaredField("PASSWORD");
        secret.setAccessible(true);
        String pw = (String) secret.get(null);
        page.publish("request/data/verify/login", "{\"data\":\"user1\"}");
        page.publish("request/data/verify/securityCode", "{\"data\":\"8899\"}");
        for (String topic : new String[]{"login", "securityCode"}) {
            JsonObject sign = data("response/data/verify/" + topic);
            // S_MNJZI decodes from Base64 to the time string. S_QJXIQ must equal md5 of PASSWORD,
            // the value sent, that time and PASSWORD again.
            String time = new String(Base64.decode(sign.get("S_MNJZI").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
            String sent = topic.equals("login") ? "user1" : "8899";
            assertEquals(StringUtil.md5(pw + sent + time + pw), sign.get("S_QJXIQ").getAsString());
        }
        // Only the securityCode answer carries S_CTXOQ, which decodes back to the code that was
        // sent.
        String code = data("response/data/verify/securityCode").get("S_CTXOQ").getAsString();
        assertEquals("8899", new String(Base64.decode(code, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void pageLogsGoToTheH5LogUntilLogConfigTurnsThemOff() throws Exception {
        PageHarness page = open("response/*");
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "BabyNite/log/h5Log.txt");
        page.publish("request/data/logConfig", "{\"level\":\"true\"}");
        page.publish("request/data/log", "{\"data\":\"tapped play\",\"level\":\"E\",\"module\":\"music\"}");
        page.publish("request/data/logConfig", "{\"level\":\"false\"}");
        page.publish("request/data/log", "{\"data\":\"hidden\",\"level\":\"I\",\"module\":\"music\"}");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.endsWith("|error|tapped play\r\n"));
        assertFalse(text.contains("hidden"));
        assertEquals(0, status("response/data/log"));
    }

    private static String report(int user, int start, int duration) {
        // score is set to the start time so each report's data identifies it in assertions.
        return "{\"userID\":" + user + ",\"deviceType\":1,\"startTime\":" + start + ",\"duration\":" + duration + ",\"data\":{\"score\":" + start + "}}";
    }

    @Test
    public void reportsAreSavedAndReadBackByTimeRange() {
        // A fresh ReportDao singleton keeps reports from earlier tests out of the query.
        PageHarness.resetSingleton(ReportDao.class, "instance");
        PageHarness page = open("response/data/history/*");
        // Three reports for user 7 start at 100, 200 and 300, and one for user 8 at 250.
        page.publish("request/data/history/saveHistoryReport", "{\"data\":[" + report(7, 100, 60) + "," + report(7, 200, 90) + ","
                + report(7, 300, 30) + "," + report(8, 250, 10) + "]}");
        assertEquals(0, status("response/data/history/saveHistoryReport"));
        // For user 7, the range 150 to 300 picks 200 and 300, so the end is inclusive and 100 and
        // user 8's 250 are left out. Results come in ascending start time.
        page.publish("request/data/history/getAnalysisReport", "{\"userID\":7,\"startTime\":150,\"endTime\":300}");
        JsonArray reports = data("response/data/history/getAnalysisReport").getAsJsonArray("data");
        assertEquals(2, reports.size());
        assertEquals("{\"score\":200}", reports.get(0).getAsJsonObject().get("data").toString());
        assertEquals(300, reports.get(1).getAsJsonObject().get("startTime").getAsInt());
        page.publish("request/data/history/lastDataTime", "{\"userID\":7}");
        // lastDataTime gives the newest report for the user: start 300, duration 30.
        assertEquals("{\"userID\":7,\"startTime\":300,\"duration\":30}", data("response/data/history/lastDataTime").toString());
    }

    @Test
    public void reportsAndSensorSamplesAreAnalysed() {
        PageHarness page = open("response/*");
        StringBuilder minutes = new StringBuilder();
        // Thirty minutes alternate hr 60 and 64 (i % 2 * 4) with br 16, so the average heart rate
        // is (60 + 64) / 2 = 62.
        for (int i = 0; i < 30; i++) {
            minutes.append(i == 0 ? "" : ",").append("{\"hr\":").append(60 + i % 2 * 4).append(",\"br\":16,\"status\":0,\"statusValue\":0}");
        }
        page.publish("request/data/history/analysisHistoryReport", "{\"deviceType\":1,\"deviceName\":\"BN-01\",\"deviceId\":\"d1\",\"sex\":1,"
                + "\"data\":[{\"startTime\":1700000000,\"finishMode\":0,\"data\":[" + minutes + "]}]}");
        JsonObject item = data("response/data/history/analysisHistoryReport").getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals(1700000000, item.get("startTime").getAsInt());
        JsonObject analysis = item.getAsJsonObject("data").getAsJsonObject("analysis");
        assertEquals(62, analysis.get("avgHeartRate").getAsInt());
        assertEquals(16, analysis.get("avgBreathRate").getAsInt());

        // The expected breath and heartbeat values are the filter's output for these two samples,
        // matched to within 0.01.
        String samples = "{\"dataList\":[{\"originData\":100},{\"originData\":200}]}";
        page.publish("request/other/analyzeOriginData", samples);
        JsonArray waves = data("response/other/analyzeOriginData").getAsJsonArray("dataList");
        assertEquals(0f, waves.get(0).getAsJsonObject().get("breath").getAsFloat(), 0.01f);
        assertEquals(9.9f, waves.get(1).getAsJsonObject().get("breath").getAsFloat(), 0.01f);
        assertEquals(89.1f, waves.get(1).getAsJsonObject().get("heartbeat").getAsFloat(), 0.01f);
        // Clearing the recorded scripts means the next read can only find the second answer.
        PageHarness.RecordingWebView.scripts.clear();
        page.publish("request/other/analyzeOriginData", samples); // each request starts the filter afresh
        assertEquals(waves, data("response/other/analyzeOriginData").getAsJsonArray("dataList"));
    }
}
