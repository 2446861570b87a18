package com.pelrerex.hrbrid.topic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.sdk.BleSensor;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.manager.ble.BleHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the sensor topic tests: a page (subscribed to responses and posts) and the played
 * sensor, which advertises its name in its manufacturer data. close() in @After.
 */
class SensorPage {
	/**
	 * Must be a valid MAC address, or getRemoteDevice throws IllegalArgumentException.
	 */
	static final String ADDRESS = "C4:BE:84:12:34:56";
	static final String NAME = "BN-0042";
	/**
	 * The deviceName is NAME, the same name advertise() puts in the manufacturer data, so the
	 * page's connect can match the scanned sensor by it.
	 */
	static final String CONNECT = "{\"deviceType\":33,\"deviceName\":\"" + NAME + "\",\"protocolType\":0,\"timeout\":10}";

	final BleSensor sensor;
	final PageHarness page;

	SensorPage(BleSensor.Responder responder) {
		// Runs first so a scan or SDK manager left by an earlier test does not carry into this
		// one.
		close();
		// Cleared so this test gets a new BleHelper4WebView instead of the one an earlier test
		// made.
		PageHarness.resetSingleton(BleHelper4WebView.class, "instance");
		sensor = new BleSensor(ADDRESS, responder);
		page = PageHarness.open(PageHarness.INDEX);
		page.subscribe("response/*");
		page.subscribe("post/*");
	}

	/** Ends a scan still running and drops the SDK's manager (both outlive a test). */
	static void close() {
		BleHelper.getInstance(RuntimeEnvironment.getApplication()).stopScan();
		HeartBreathDeviceManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	/** The sensor's advertisement reaches the running scan: manufacturer data (AD type 0xFF) holding its name. */
	void advertise() {
		byte[] record = new byte[31];
		// The AD length counts the type byte plus the name: 7 + 1 = 8. The zero bytes after it end
		// the record.
		record[0] = (byte) (NAME.length() + 1);
		record[1] = (byte) 0xFF;
		// NAME is ASCII, so its byte count equals NAME.length().
		System.arraycopy(NAME.getBytes(), 0, record, 2, NAME.length());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(sensor.device, -60, record);
	}

	/** The page scans, sees the sensor and connects it, as the page does; the sensor accepts. */
	JsonObject connect() {
		page.publish("request/ble/scan", "{\"timeout\":10}");
		advertise();
		page.publish("request/ble/connect", CONNECT);
		sensor.acceptConnection();
		return PageHarness.last("response/ble/connect");
	}

	/** The newest payload on the topic, waiting up to 5 s for one sent from a worker thread. */
	static JsonObject await(String topic) {
		JsonObject p = PageHarness.await(topic, 5000);
		assertNotNull(topic, p);
		return p;
	}
}
