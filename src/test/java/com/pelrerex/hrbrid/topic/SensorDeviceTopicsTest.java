/*
 * Tests the frames that pass between the page and a sensor from SensorPage, built before each test
 * with reply as its answer function and closed after. Requests are published as JSON or as maps.
 * data waits for a topic through SensorPage.await and maps its data field with Gson onto the
 * Payload, Packet and Item holders. The SDK's static executor is saved when the class loads and
 * restored after each test, since one test swaps it for one that runs frames inline. Upgrade
 * progress is polled with short sleeps for up to 5 s.
 */
package com.pelrerex.hrbrid.topic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.util.Base64;

import backend.BackendStub;

import com.google.gson.Gson;
import com.pelrerex.h5framework.BaseWebActivity;
import com.pelrerex.h5framework.util.CommonBleSocket4Js;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.sdk.BleSensor;
import com.pelrerex.sdk.manager.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Frames between the page and the sensor: sendMsg, device posts, history download, firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class SensorDeviceTopicsTest {
	/**
	 * The start time written into each history request frame and echoed back by reply.
	 */
	private static final int START = 1700000000;
	/**
	 * The executor the SDK had at class load, put back in tearDown.
	 */
	private static final ExecutorService SDK_EXECUTOR = DeviceManager.sTheadExecutor;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SensorPage s;

	/** The sensor's replies: battery (msg 28), a history page of one record (11), an upgrade chunk taken (21). */
	private static byte[] reply(BleSensor.Frame r) {
		switch (r.msgType) {
		case 28:
			return new byte[] { 0, 1, 87 };
		case 11:
			// For msg 11, the request's first 8 bytes give the start time and record index, echoed
			// in a 24-byte page (1+4+4+2+1+8+4). The last 4 bytes begin 15, then 60 + index, so
			// for index 1, byte 21 is 61.
			ByteBuffer req = ByteBuffer.wrap(r.content);
			int start = req.getInt(), index = req.getInt();
			return ByteBuffer.allocate(24).put((byte) 0).putInt(start).putInt(index).putShort((short) 1)
					.put((byte) 4).put(new byte[] { 0, 1, 1, 1, 2, 1, 3, 1 }).put(new byte[] { 15, (byte) (60 + index), 0, 0 }).array();
		case 21:
			return new byte[] { 0, 0, 1 };
		default:
			// Null leaves the frame unanswered; the last test relies on that to hold frames and
			// answer them later.
			return null;
		}
	}

	@Before
	public void setUp() {
		s = new SensorPage(SensorDeviceTopicsTest::reply);
	}

	@After
	public void tearDown() {
		SensorPage.close();
		DeviceManager.sTheadExecutor = SDK_EXECUTOR;
	}

	private static <T> T data(String topic, Class<T> type) {
		return new Gson().fromJson(SensorPage.await(topic).get("data"), type);
	}

	/**
	 * Gson fills the fields a topic's data has and leaves the rest at their defaults, so one
	 * holder serves the sendMsg reply, the device post and the progress posts.
	 */
	private static class Payload {
		short messageType;
		short[] payload, data;
		int progress, index;
		String deviceName;
		Item[] datas;
	}

	private static class Packet {
		byte[] data;
	}

	/**
	 * One history item: its start time and one byte array per frame reply.
	 */
	private static class Item {
		int startTime;
		short[][] data;
	}

	@Test
	public void sendMsgSendsOneFrameAndAnswersWithTheSensorReply() {
		s.connect();
		// Message 28 with payload [7]; the sensor answers 28 with 0, 1, 87.
		s.page.publish("request/ble/sendMsg", "{\"frameType\":2,\"messageType\":28,\"payload\":[7],\"timeout\":3}");
		Payload rsp = data("response/ble/sendMsg", Payload.class);
		assertEquals(0, PageHarness.last("response/ble/sendMsg").get("status").getAsInt());
		assertEquals(28, rsp.messageType);
		assertArrayEquals(new short[] { 0, 1, 87 }, rsp.payload);
		BleSensor.Frame sent = s.sensor.frames.get(0);
		assertEquals(1, s.sensor.frames.size());
		assertEquals(2, sent.type);
		assertArrayEquals(new byte[] { 7 }, sent.content);
	}

	@Test
	public void sensorPostReachesThePageThroughTheSdkConnection() {
		s.connect();
		// An unrequested message of type 5 from the sensor.
		s.sensor.push((byte) 5, new byte[] { 1, 2, 1 });
		Payload post = data("post/ble/postByDevice", Payload.class);
		assertEquals(5, post.messageType);
		assertEquals(SensorPage.NAME, post.deviceName);
		assertArrayEquals(new short[] { 1, 2, 1 }, post.data);
	}

	@Test
	public void sensorPostReachesThePageThroughTheWebViewGatt() {
		// the page connects the sensor with its own BLE bridge
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The bridge object the activity registered on its WebView under JS_NAME_BLE_SOCKET.
		CommonBleSocket4Js js = (CommonBleSocket4Js) shadowOf(s.page.activity.getWebView()).getJavascriptInterface(BaseWebActivity.JS_NAME_BLE_SOCKET);
		js.startBluetoothDevicesDiscovery("");
		s.advertise();
		// The bridge takes its argument as Base64 of a JSON object; NO_WRAP keeps it to a single
		// line.
		js.createBLEConnection(Base64.encodeToString(("{\"deviceId\":\"" + SensorPage.ADDRESS + "\"}").getBytes(), Base64.NO_WRAP));
		s.sensor.acceptConnection();

		s.sensor.push((byte) 5, new byte[] { 1, 2, 0 });
		Payload post = data("post/ble/postByDevice", Payload.class);
		assertEquals(5, post.messageType);
		assertArrayEquals(new short[] { 1, 2, 0 }, post.data);
	}

	/** The page asks for one history item of the given frames (start time, record index, count). */
	private void downloadHistory(int frames) {
		// Frame i asks for record index i at START with a count of 1, in 4 + 4 + 2 = 10 bytes,
		// which reply reads back.
		byte[][] datas = new byte[frames][];
		for (int i = 0; i < frames; i++) {
			datas[i] = ByteBuffer.allocate(10).putInt(START).putInt(i).putShort((short) 1).array();
		}
		Map<String, Object> item = new HashMap<>();
		item.put("startTime", START);
		item.put("finishMode", 1);
		item.put("datas", datas);
		Map<String, Object> req = new HashMap<>();
		req.put("frameType", 2);
		req.put("messageType", 11);
		req.put("datas", new Object[] { item });
		s.page.publish("request/data/history/download", req);
	}

	/** The page sends the packet to the sensor in chunks of 20 bytes. */
	private void startUpgrade(byte[] packet) {
		// Whole 20-byte chunks: 40 bytes make two, 20 make one.
		byte[][] chunks = new byte[packet.length / 20][];
		for (int i = 0; i < chunks.length; i++) {
			chunks[i] = Arrays.copyOfRange(packet, i * 20, i * 20 + 20);
		}
		Map<String, Object> req = new HashMap<>();
		req.put("frameType", 2);
		req.put("messageType", 21);
		req.put("datas", chunks);
		s.page.publish("request/device/upgrade", req);
	}

	/** Sends the packet; returns the newest progress once it is 100 (or after 5 s). */
	private Payload upgrade(byte[] packet) throws InterruptedException {
		startUpgrade(packet);
		return upgradeProgress();
	}

	private static Payload upgradeProgress() throws InterruptedException {
		// Polls every 20 ms for up to 5 s; the last progress read is returned even below 100, so
		// the caller's assertion shows its value.
		long end = System.currentTimeMillis() + 5000;
		Payload progress;
		while ((progress = data("post/device/upgrade/progress", Payload.class)).progress < 100 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return progress;
	}

	@Test
	public void historyDownloadFetchesEachFrameAndPostsTheItems() {
		s.connect();
		downloadHistory(2);
		assertEquals(0, PageHarness.last("response/data/history/download").get("status").getAsInt());
		Payload progress = data("post/data/history/progress", Payload.class);
		assertEquals(0, progress.index);
		// Item 0 keeps START and holds the two frame replies; the second reply's byte 21 is 60 +
		// 1.
		assertEquals(START, progress.datas[0].startTime);
		assertEquals(2, progress.datas[0].data.length);
		assertEquals(61, progress.datas[0].data[1][21]);
	}

	@Test
	public void upgradePacketIsDownloadedOnceThenSentToTheSensorChunkByChunk() throws Exception {
		byte[] firmware = new byte[40];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) (i * 7);
		}
		Files.write(new File(folder.getRoot(), "fw.bin").toPath(), firmware);
		BackendStub server = new BackendStub(folder.getRoot());
		String url = server.start(0) + "/files/fw.bin?v=???"; // "???" puts a '/' in the url's standard Base64
		s.page.publish("request/device/downloadUpgradePacket", "{\"url\":\"" + url + "\"}");
		// The first request fetches the packet from the server.
		assertArrayEquals(firmware, data("response/device/downloadUpgradePacket", Packet.class).data);
		// With the server stopped, the second request can only succeed from the saved copy.
		server.stop();
		PageHarness.RecordingWebView.scripts.clear();
		// again, from the firmware folder
		s.page.publish("request/device/downloadUpgradePacket", "{\"url\":\"" + url + "\"}");
		byte[] packet = data("response/device/downloadUpgradePacket", Packet.class).data;
		assertArrayEquals(firmware, packet);

		s.connect();
		assertEquals(100, upgrade(packet).progress);
		assertEquals(2, s.sensor.frames.size());
		// Frame 1 carries the second chunk, bytes 20 to 39.
		assertArrayEquals(Arrays.copyOfRange(firmware, 20, 40), s.sensor.frames.get(1).content);
	}

	@Test
	public void historyAndUpgradeTakeAReplyThatCameBeforeTheirWait() throws Exception {
		// the SDK runs each frame on the calling thread, so the reply is in before the loop waits
		DeviceManager.sTheadExecutor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		};
		s.connect();
		downloadHistory(2);
		assertEquals(2, data("post/data/history/progress", Payload.class).datas[0].data.length);
		assertEquals(100, upgrade(new byte[40]).progress);
	}

	/** Both wait on one lock: a reply that wakes the other waiter must not leave its own waiter asleep. */
	@Test
	public void historyAndUpgradeAtOnceBothFinish() throws Exception {
		List<BleSensor.Frame> held = new CopyOnWriteArrayList<>();
		// Holds the first two frames of type 11 or 21 unanswered: add returns true, so null is
		// returned. size is checked before add, so later frames get normal replies.
		s = new SensorPage(f -> (f.msgType == 11 || f.msgType == 21) && held.size() < 2 && held.add(f) ? null : reply(f));
		s.connect();
		downloadHistory(1);
		// Lets the history frame be held first, so held.get(0) is the history frame and
		// held.get(1) the upgrade chunk.
		Thread.sleep(300); // the download waits for its reply, then the upgrade for its own
		startUpgrade(new byte[20]);
		while (held.size() < 2) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// The later waiter is answered first, then the earlier one; both must finish.
		s.sensor.answer(held.get(1), reply(held.get(1)));
		Thread.sleep(300);
		s.sensor.answer(held.get(0), reply(held.get(0)));
		assertEquals(100, upgradeProgress().progress);
		// One frame was asked for, so the item holds one reply.
		assertEquals(1, data("post/data/history/progress", Payload.class).datas[0].data.length);
	}
}
