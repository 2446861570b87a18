/*
 * Exercises the Bluetooth topics on a SensorPage built before each test without a reply function
 * and closed after it. Each test publishes request/ble topics on its page, makes the sensor
 * advertise or accept a connection, and reads the newest reply or post for a topic. Scan and
 * connect timeouts are reached by moving the main looper's clock.
 */
package com.pelrerex.hrbrid.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.PageHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The page's Bluetooth topics: adapter state, scan, connect (request/ble/*). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class SensorBleTopicsTest {
	private SensorPage s;

	@Before
	public void setUp() {
		s = new SensorPage(null);
	}

	@After
	public void tearDown() {
		SensorPage.close();
	}

	/**
	 * Reads the status nested under data; error replies and the scan, connect and disconnect
	 * replies are read at top level instead.
	 */
	private static int status(String topic) {
		return PageHarness.last(topic).getAsJsonObject("data").get("status").getAsInt();
	}

	@Test
	public void statusEnableDisableAndStateChangedPosts() {
		s.page.publish("request/ble/status", "{}");
		// The adapter starts on, reported as 1.
		assertEquals(1, status("response/ble/status"));
		s.page.publish("request/ble/enable", "{}");
		// enable does not switch the adapter on itself; it starts the system's request-enable
		// activity.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(s.page.activity).getNextStartedActivityForResult().intent.getAction());
		s.page.publish("request/ble/disable", "{}");
		// disable turns the adapter off directly, and status then reports 0.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		s.page.publish("request/ble/status", "{}");
		assertEquals(0, status("response/ble/status"));

		// the system tells the app when Bluetooth turns off and on
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		// STATE_OFF is posted as 0 and STATE_ON as 1.
		assertEquals(0, status("post/ble/statusChanged"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals(1, status("post/ble/statusChanged"));
	}

	@Test
	public void scanPostsEachSensorByItsAdvertisedNameThenTheStop() {
		// The scan timeout is in seconds; the 3 s idle below reaches it.
		s.page.publish("request/ble/scan", "{\"timeout\":3}");
		assertEquals(0, PageHarness.last("response/ble/scan").get("status").getAsInt());
		s.advertise();
		// The same sensor advertising twice gives one found post, type 0, under its advertised
		// name.
		s.advertise();
		JsonObject found = PageHarness.last("post/ble/scan").getAsJsonObject("data");
		assertEquals(0, found.get("type").getAsInt());
		assertEquals(SensorPage.NAME, found.get("deviceName").getAsString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// When the timeout passes, a stop post with type 1 follows, making two scan posts in all.
		assertEquals(1, PageHarness.last("post/ble/scan").getAsJsonObject("data").get("type").getAsInt());
		int posts = 0;
		for (JsonObject p : PageHarness.received()) {
			posts += p.get("topic").getAsString().equals("post/ble/scan") ? 1 : 0;
		}
		assertEquals(2, posts);
	}

	@Test
	public void connectByNameOrFromTheLastScanThenStatusAndDisconnect() {
		// not scanned yet: the app scans for the name and connects when the sensor shows up
		s.page.publish("request/ble/connect", SensorPage.CONNECT);
		// The advertisement lets the pending connect find the sensor; accepting the connection
		// completes it.
		s.advertise();
		s.sensor.acceptConnection();
		assertEquals(0, PageHarness.last("response/ble/connect").get("status").getAsInt());
		// 2 is the connected state, both in the post and in the status query.
		assertEquals(2, status("post/ble/deviceConnectStatusChanged"));
		s.page.publish("request/ble/deviceConnectStatus", "{}");
		assertEquals(2, status("response/ble/deviceConnectStatus"));

		s.page.publish("request/ble/disconnect", "{}");
		assertEquals(0, PageHarness.last("response/ble/disconnect").get("status").getAsInt());
		// Disconnect posts 0; s.connect() then reconnects from the last scan, and the post returns
		// to 2.
		assertEquals(0, status("post/ble/deviceConnectStatusChanged"));
		assertEquals(0, s.connect().get("status").getAsInt());
		assertEquals(2, status("post/ble/deviceConnectStatusChanged"));
	}

	@Test
	public void requestsWithBluetoothOffOrNoSensorGetTheirErrorCodes() {
		// With no sensor connected, these answer -3.
		s.page.publish("request/ble/disconnect", "{}");
		assertEquals(-3, PageHarness.last("response/ble/disconnect").get("status").getAsInt());
		s.page.publish("request/ble/deviceConnectStatus", "{}");
		assertEquals(-3, PageHarness.last("response/ble/deviceConnectStatus").get("status").getAsInt());
		for (String topic : new String[] { "ble/sendMsg", "data/history/download", "device/upgrade" }) {
			s.page.publish("request/" + topic, "{}");
			// Frame requests without a device answer -1; the topic is the assertion message, so a
			// failure names the request.
			assertEquals(topic, -1, PageHarness.last("response/" + topic).get("status").getAsInt());
		}
		// a scan that finds nothing ends the connect with -3
		s.page.publish("request/ble/connect", "{\"deviceName\":\"BN-0043\",\"protocolType\":0,\"timeout\":10}");
		// The advertisement does not satisfy this name; once the 10 s timeout passes, the connect
		// is answered with -3.
		s.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(-3, PageHarness.last("response/ble/connect").get("status").getAsInt());

		// With the adapter off, scan and connect are refused with -4 without any wait.
		BluetoothAdapter.getDefaultAdapter().disable();
		s.page.publish("request/ble/scan", "{\"timeout\":3}");
		assertEquals(-4, PageHarness.last("response/ble/scan").get("status").getAsInt());
		s.page.publish("request/ble/connect", SensorPage.CONNECT);
		assertEquals(-4, PageHarness.last("response/ble/connect").get("status").getAsInt());
	}
}
