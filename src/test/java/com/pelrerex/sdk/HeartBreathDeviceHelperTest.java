/*
 * Drives HeartBreathDeviceHelper's public calls against a BleSensor that answers from reply():
 * each test logs in, which the sensor accepts, then calls the helper with one shared
 * IResultCallback feeding the results queue, which next() reads one result at a time. The sensor's
 * state (collecting, remind, image) is set by what the app writes and is checked afterwards. setUp
 * clears the helper's singleton, and tearDown releases the manager, so each test starts over.
 */
package com.pelrerex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** The SDK's public calls as a caller makes them through HeartBreathDeviceHelper, on a played sensor. */
@RunWith(RobolectricTestRunner.class)
public class HeartBreathDeviceHelperTest {
	private static final String ADDRESS = "C4:BE:84:12:34:57", DEVICE_ID = "Z4ABCDEF12345";
	/**
	 * PAGE caps the records one history page returns, so a 300-record session needs more than one
	 * page request.
	 */
	private static final int START = 1700000000, RECORDS = 300, PAGE = 200;

	/**
	 * Every helper call in a test reports here; next() takes the results out one at a time.
	 */
	private final LinkedBlockingQueue<CallbackData> results = new LinkedBlockingQueue<CallbackData>();
	private final IResultCallback callback = results::add;
	private HeartBreathDeviceHelper helper;
	private BleSensor sensor;
	// the sensor's state: collecting or not, sleep remind setting, firmware image received
	private byte collecting;
	/**
	 * image starts empty and grows as upgrade chunks arrive, so in the end it holds the file the
	 * app sent.
	 */
	private byte[] remind, image = new byte[0];

	/** The sensor's answers, from its state and the request. */
	private byte[] reply(BleSensor.Frame f) {
		ByteBuffer in = ByteBuffer.wrap(f.content);
		switch (f.msgType) {
		case 0: // login: ok, device time
			return new byte[5];
		case 27: // product info: hardware A3, software 1.5, made START, device id
			// A status byte and 4 version bytes, the 4-byte time and the 13-byte id fill the 22
			// bytes.
			return ByteBuffer.allocate(22).put(new byte[] { 0, 'A', 3, 1, 5 }).putInt(START).put(DEVICE_ID.getBytes()).array();
		case 20: // version: hardware A3, software 1.5
			return new byte[] { 0, 'A', 3, 1, 5 };
		case 28: // battery: charging, 87%
			return new byte[] { 0, 1, 87 };
		case 34: // environment: 24 degrees, 55%
			return new byte[] { 0, 24, 55 };
		case 25: // set sampling: time, status
			// The byte after the 4-byte time is the requested status; it is kept for case 26 to
			// report back.
			collecting = f.content[4];
			return new byte[1];
		case 26:
			return new byte[] { 0, collecting };
		case 30:
			// The whole content is kept so the auto-collection test can compare it with the
			// arguments it passed.
			remind = f.content;
			return new byte[1];
		case 6: // notices are acknowledged
			return new byte[1];
		case 9: // history summary: one session of RECORDS one-minute records
			// Two zero bytes, a session count of 1, the start time, a 60-second interval, the
			// record count and a trailing zero make 15 bytes.
			return ByteBuffer.allocate(15).put(new byte[2]).putShort((short) 1).putInt(START).putShort((short) 60).putInt(RECORDS)
					.put((byte) 0).array();
		case 11: { // history page: at most PAGE records from the index asked, the fields asked
			// Time (4 bytes), index (4) and count (2) put the field description at byte 10; with
			// count capped at PAGE, a request for 300 gets 200 records and must ask again from
			// index 200.
			int time = in.getInt(), index = in.getInt(), count = Math.min(in.getShort(), PAGE);
			byte[] desc = Arrays.copyOfRange(f.content, 10, f.content.length);
			// An 11-byte head (status, time, index, count), the echoed description, then one byte
			// per field per record; desc[0] is the field count, followed by pairs whose first byte
			// is the field type.
			ByteBuffer out = ByteBuffer.allocate(11 + desc.length + count * desc[0]).put((byte) 0).putInt(time).putInt(index)
					.putShort((short) count).put(desc);
			for (int i = index; i < index + count; i++) {
				for (int j = 0; j < desc[0]; j++) {
					int type = desc[1 + j * 2];
					// Type 1 cycles 130, 132, 134 by record index, so record 299 (299 % 3 = 2) has
					// 134 and the 300 records average 132.
					out.put((byte) (type == 0 ? 15 : type == 1 ? 130 + i % 3 * 2 : type == 16 ? 24 : type == 17 ? 50 : 0));
				}
			}
			return out.array();
		}
		case 21: // upgrade: summary (type 0) or a chunk (type 1: offset, length, bytes)
			if (in.get() == 1) {
				int offset = in.getInt(), length = in.getShort();
				// The array grows only when a chunk reaches past its end, so chunks that overlap
				// or come out of order still land at their offsets.
				image = Arrays.copyOf(image, Math.max(image.length, offset + length));
				in.get(image, offset, length);
			}
			return new byte[] { 0, 0, 1 };
		default:
			// With no reply, BleSensor answers nothing, so that call gets no answer from the
			// sensor.
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears the helper's static instance by reflection so getInstance builds a new helper for
		// this test's sensor.
		Field instance = HeartBreathDeviceHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		sensor = new BleSensor(ADDRESS, this::reply);
		helper = HeartBreathDeviceHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		HeartBreathDeviceManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	private CallbackData next() throws InterruptedException {
		// Answers can come after the call returns, so this waits up to 5 s; a null means no
		// callback came, and the test fails.
		CallbackData cd = results.poll(5, TimeUnit.SECONDS);
		assertNotNull(cd);
		return cd;
	}

	private String json(CallbackData cd) {
		// Only a status-0 result is serialized, so a failed call fails here rather than in a JSON
		// comparison.
		assertEquals(0, cd.getStatus());
		return new Gson().toJson(cd.getResult());
	}

	/** A Z4 with temperature and humidity sensors (material 3), as the caller names it. */
	private CallbackData login() throws InterruptedException {
		// The login result only comes after acceptConnection lets the GATT connection finish.
		helper.login(DEVICE_ID, ADDRESS, "22-3", 7, 5000, callback);
		sensor.acceptConnection();
		return next();
	}

	@Test
	public void loginThenVersionBatteryAndEnvironment() throws Exception {
		assertEquals("{\"deviceId\":\"" + DEVICE_ID + "\",\"hardwareVersion\":\"A3\"}", json(login()));
		helper.getDeviceVersion(3000, callback);
		// The software bytes 1 and 5 come out as "1.05".
		assertEquals("\"1.05\"", json(next()));
		helper.getBattery(3000, callback);
		assertEquals("{\"chargingState\":1,\"quantity\":87}", json(next()));
		helper.getEnvironmentalData(3000, callback);
		assertEquals("{\"temperature\":24,\"humidity\":55}", json(next()));
	}

	@Test
	public void collectionStartStatusStopAndAutoStart() throws Exception {
		login();
		helper.startCollection(3000, callback);
		assertEquals(0, next().getStatus());
		helper.getCollectionStatus(3000, callback);
		// The sensor answers case 26 with the status startCollection stored: 1 here, 0 after the
		// stop.
		assertEquals((byte) 1, next().getResult());
		helper.stopCollection(3000, callback);
		assertEquals(0, next().getStatus());
		helper.getCollectionStatus(3000, callback);
		assertEquals((byte) 0, next().getResult());
		helper.setAutoCollection(true, 21, 30, 0x7f, 3000, callback);
		assertEquals(0, next().getStatus());
		// The four arguments before the timeout reach the sensor as these bytes, with true sent as
		// 1.
		assertArrayEquals(new byte[] { 1, 21, 30, 0x7f }, remind);
	}

	@Test
	public void realTimeAndRawStreams() throws Exception {
		login();
		helper.startRealTimeData(3000, callback);
		assertEquals(0, next().getStatus());
		// one record: breath 16, heart 72, status 0, status value 0
		sensor.push((byte) 7, ByteBuffer.allocate(21).putInt(START).putShort((short) 0).putShort((short) 1)
				.put(new byte[] { 4, 0, 1, 1, 1, 2, 1, 3, 1, 16, 72, 0, 0 }).array());
		assertEquals("{\"breathRate\":16,\"heartRate\":72,\"status\":0,\"statusValue\":0,\"sleepFlag\":0,\"wakeFlag\":0}", json(next()));
		helper.stopRealTimeData(3000, callback);
		assertEquals(0, next().getStatus());

		helper.startOriginalData(3000, callback);
		assertEquals(0, next().getStatus());
		// A count of 4, then four 2-byte samples: 16 bytes in all.
		sensor.push((byte) 29, ByteBuffer.allocate(16).putInt(0).putShort((short) 0).putShort((short) 4)
				.putShort((short) 2000).putShort((short) 2100).putShort((short) 1900).putShort((short) 2050).array());
		JsonObject raw = new Gson().toJsonTree(next().getResult()).getAsJsonObject();
		assertEquals("[2000,2100,1900,2050]", raw.get("rawData").toString());
		assertEquals(4, raw.getAsJsonArray("breathRate").size());
		assertEquals(4, raw.getAsJsonArray("heartRate").size());
		helper.stopOriginalData(3000, callback);
		assertEquals(0, next().getStatus());
		// notices sent: real-time on, off, raw on, off
		StringBuilder notices = new StringBuilder();
		for (BleSensor.Frame f : sensor.frames) {
			// frames holds every frame the app wrote, so only message type 6 is kept.
			notices.append(f.msgType == 6 ? Arrays.toString(f.content) : "");
		}
		assertEquals("[1, 0, 0][1, 1, 0][1, 2, 0][1, 3, 0]", notices.toString());
	}

	@Test
	public void historyDownloadGivesTheSessionWithItsAnalysis() throws Exception {
		login();
		// The range runs from an hour before the session start to a day after it, so the one
		// session is inside it.
		helper.historyDownload(5000, START - 3600, START + 86400, 1, callback);
		JsonObject item = new Gson().toJsonTree(next().getResult()).getAsJsonArray().get(0).getAsJsonObject();
		JsonObject detail = item.getAsJsonObject("detail");
		assertEquals(RECORDS, detail.getAsJsonArray("heartRate").size());
		assertEquals(134, detail.getAsJsonArray("heartRate").get(RECORDS - 1).getAsInt());
		// The sensor sends 24 for field type 16, and the helper reports it as 2400.
		assertEquals(2400, detail.getAsJsonArray("temp").get(0).getAsInt());
		assertEquals(RECORDS, item.getAsJsonObject("summary").get("recordCount").getAsInt());
		assertEquals(132, item.getAsJsonObject("analysis").get("avgHeartRate").getAsInt());
		assertEquals(15, item.getAsJsonObject("analysis").get("avgBreathRate").getAsInt());
	}

	@Test
	public void upgradeSendsTheFileAndReportsProgressToTheEnd() throws Exception {
		login();
		// a 512-byte chunk makes a 534-byte frame, which the sensor takes in writes of at most 20 bytes
		byte[] firmware = new byte[600];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) (i * 7);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(firmware);
		out.close();
		CRC32 crc = new CRC32();
		crc.update(firmware);
		helper.upgradeDevice(0x1234, crc.getValue(), file, callback);
		// The first 512-byte chunk of 600 gives 512 * 100 / 600 = 85 (truncated); the last 88
		// bytes bring it to 100.
		assertEquals(85, next().getResult());
		assertEquals(100, next().getResult());
		assertArrayEquals(firmware, image);
	}

	@Test
	public void anUpgradeWhoseFileCannotBeReadIsAnsweredAndAnotherMayStart() throws Exception {
		login();
		for (int i = 0; i < 2; i++) {
			// available() reports 600 bytes but every read throws, so the failure comes only once
			// reading starts.
			helper.upgradeDevice(0x1234, 0x5678, new InputStream() {
				@Override
				public int available() {
					return 600;
				}

				@Override
				public int read() throws IOException {
					throw new IOException("unreadable");
				}
			}, callback);
			// Both rounds must get -3; the second shows the failed upgrade does not block a new
			// one.
			assertEquals(-3, next().getStatus());
		}
	}

	@Test
	public void aStateListenerThatRemovesItselfLeavesTheLoginGoing() throws Exception {
		helper.addConnectionStateCallback(new IConnectionStateCallback() {
			@Override
			public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
				// Removing itself while the helper is still dispatching this state change must not
				// stop the login from reaching its result.
				helper.removeConnectionStateCallback(this);
			}
		});
		assertEquals(0, login().getStatus());
	}

	@Test
	public void callWithNoDeviceConnectedOrAnUnknownTypeFails() throws Exception {
		helper.getDeviceVersion(3000, callback);
		// Without a login, no device is connected.
		assertEquals(-1, next().getStatus());
		// a device type name that isn't known
		helper.login(DEVICE_ID, ADDRESS, "Z4", 7, 5000, callback);
		assertEquals(-5, next().getStatus());
	}
}
