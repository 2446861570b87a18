/*
 * Tests HeartBreathDeviceManager directly on a BleSensor. The Heard listener registered in setUp
 * collects connection states and results, connect() checks for CONNECTING then CONNECTED, and
 * result() picks the wanted callback type out of the stream. Tests cover scan-then-connect, a
 * request reply next to a device push, an empty history, callbacks that unregister during
 * dispatch, refilling a packet and the Queue end marker.
 */
package com.pelrerex.sdk.core.heartbreath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.pelrerex.sdk.BleSensor;
import com.pelrerex.sdk.Heard;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.ble.DataPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HeartBreathDeviceManagerTest {
	private static final String ADDRESS = "C4:BE:84:12:34:56";

	private final Heard listener = new Heard();
	/**
	 * These alias the listener's queues so that tests read states and results directly.
	 */
	private final LinkedBlockingQueue<CONNECTION_STATE> states = listener.states;
	private final LinkedBlockingQueue<CallbackData> results = listener.results;
	private HeartBreathDeviceManager manager;
	private BleSensor sensor;

	/** The sensor's answers: battery (charging, 87%); history: one session of 5 records whose data page is empty. */
	private byte[] reply(BleSensor.Frame request) {
		switch (request.msgType) {
		case 28:
			return new byte[] { 0, 1, 87 };
		case 9:
			// Status, a zero, one session, the start time, a 60-second interval, 5 records and a
			// trailing zero: 15 bytes.
			return ByteBuffer.allocate(15).put((byte) 0).put((byte) 0).putShort((short) 1)
					.putInt(1700000000).putShort((short) 60).putInt(5).put((byte) 0).array();
		case 11:
			// A page with count 0: status, time, index 0, count 0 and the echoed 4-field
			// description, 20 bytes, so there are no records to add.
			return ByteBuffer.allocate(20).put((byte) 0).putInt(1700000000).putInt(0).putShort((short) 0)
					.put((byte) 4).put(new byte[] { 0, 1, 1, 1, 2, 1, 3, 1 }).array();
		default:
			return null;
		}
	}

	@Before
	public void setUp() {
		sensor = new BleSensor(ADDRESS, new BleSensor.Responder() {
			@Override
			public byte[] reply(BleSensor.Frame request) {
				return HeartBreathDeviceManagerTest.this.reply(request);
			}
		});
		manager = HeartBreathDeviceManager.getInstance(RuntimeEnvironment.getApplication());
		manager.registCallBack(listener);
	}

	@After
	public void tearDown() {
		manager.release();
	}

	private void connect() throws InterruptedException {
		// The device type is given here, unlike the scan test's connectDevice(address, timeout).
		manager.connectDevice(ADDRESS, DeviceType.DEVICE_TYPE_Z2, 5000);
		sensor.acceptConnection();
		// Each state must arrive within 1 s and in this order; any other first state fails the
		// test.
		assertEquals(CONNECTION_STATE.CONNECTING, states.poll(1, TimeUnit.SECONDS));
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(1, TimeUnit.SECONDS));
	}

	private CallbackData result(short callbackType) throws InterruptedException {
		// Results of other callback types are skipped, so a stray result does not fail the test;
		// each poll waits up to 5 s.
		for (CallbackData cd; (cd = results.poll(5, TimeUnit.SECONDS)) != null;) {
			if (cd.getCallbackType() == callbackType) {
				return cd;
			}
		}
		throw new AssertionError("no result " + callbackType);
	}

	@Test
	public void scanConnectAndDeviceOperGetsTheDeviceReply() throws Exception {
		// as the app's request/ble/connect does: scan, stop at the device, connect when the scan ends
		final BleHelper bleHelper = BleHelper.getInstance(RuntimeEnvironment.getApplication());
		bleHelper.scanBleDevice(new IBleScanCallback() {
			String address;

			@Override
			public void onStartScan() {
			}

			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				address = device.getAddress();
				// Stopping the scan here leads to onStopScan, where the connection starts, so
				// connecting waits until the scan has ended.
				bleHelper.stopScan();
			}

			@Override
			public void onStopScan() {
				manager.connectDevice(address, 5000);
			}
		});
		// Hands the advertisement to the scan callback the adapter shadow holds; an empty record
		// is enough because the callback reads only the address.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(sensor.device, -60, new byte[0]);
		sensor.acceptConnection();
		assertEquals(CONNECTION_STATE.CONNECTING, states.poll(1, TimeUnit.SECONDS));
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(1, TimeUnit.SECONDS));
		assertTrue(manager.isConnected());

		final LinkedBlockingQueue<CallbackData> reply = new LinkedBlockingQueue<CallbackData>();
		manager.deviceOper((byte) 2, (byte) 28, null, 3000, new IResultCallback() {
			@Override
			public void onResultCallback(CallbackData cd) {
				reply.add(cd);
			}
		});
		CallbackData cd = reply.poll(5, TimeUnit.SECONDS);
		assertNotNull(cd);
		assertEquals(0, cd.getStatus());
		assertEquals(28, cd.getMsgType());
		// The data is the reply content as shorts: the three bytes the sensor sent.
		assertArrayEquals(new short[] { 0, 1, 87 }, cd.getData());
		// Connecting writes no frame, so the first recorded frame is this request.
		BleSensor.Frame request = sensor.frames.get(0);
		assertEquals(2, request.type);
		assertEquals(28, request.msgType);
	}

	@Test
	public void batteryComesAsRequestReplyAndAsDevicePush() throws Exception {
		connect();
		// electrGet sends its request with no body
		manager.electrGet(3000);
		CallbackData cd = result(IMonitorManager.METHOD_ELECTR_GET);
		assertEquals(0, cd.getStatus());
		assertEquals("{\"chargingState\":1,\"quantity\":87}", new Gson().toJson(cd.getResult()));
		assertEquals(0, sensor.frames.get(0).content.length);

		// the device pushes its battery (frame type 1) on its own
		sensor.push((byte) 28, new byte[] { 0, 0, 15 });
		cd = result(IMonitorManager.METHOD_ELECTR_GET);
		assertEquals(1, cd.getFrameType());
		// Frame type 1 marks the value as pushed, not requested, and the result is the push's
		// third byte, 15.
		assertEquals((byte) 15, cd.getResult());
	}

	@Test
	public void historyDownloadEndsWhenTheDeviceHasNoRecords() throws Exception {
		connect();
		manager.downHistory(1690000000, 1710000000, 1);
		CallbackData cd = result(IMonitorManager.METHOD_SYNC_DATA);
		assertEquals(0, cd.getStatus());
		assertTrue(((List) cd.getResult()).isEmpty());
		int pages = 0;
		for (BleSensor.Frame f : sensor.frames) {
			pages += f.msgType == 11 ? 1 : 0;
		}
		// A page of zero records ends the download after a single page request.
		assertEquals(1, pages);
	}

	@Test
	public void aCallbackThatUnregistersItselfLeavesTheOthersTheirStatesAndResults() throws Exception {
		Heard leaving = new Heard() {
			@Override
			public void onStateChanged(IDeviceManager m, CONNECTION_STATE state) {
				// Unregisters during the manager's dispatch; the listener registered after it must
				// still hear the same state.
				manager.unRegistCallBack(this);
			}

			@Override
			public void onResultCallback(CallbackData cd) {
				manager.unRegistCallBack(this);
			}
		};
		// each time the leaving callback comes first, the listener after it
		manager.registCallBack(leaving);
		manager.registCallBack(listener);
		connect();
		// leaving removed itself at the first state, so it is added again to come before the
		// listener for the result as well.
		manager.registCallBack(leaving);
		manager.registCallBack(listener);
		manager.electrGet(3000);
		assertEquals(0, result(IMonitorManager.METHOD_ELECTR_GET).getStatus());
	}

	@Test
	public void aPacketFilledAgainTakesALongerBody() {
		HeartBreathDevicePacket packet = new HeartBreathDevicePacket();
		// The second fill has a 9-byte body against the first's 1 byte, so the buffer must grow
		// rather than keep its first size.
		packet.msg = new HeartBreathDevicePacket.PacketBody((byte) 28, (short) 1, new DataPacket.CommonReq(new byte[1]));
		packet.fill((byte) 2, (byte) 1);
		packet.msg = new HeartBreathDevicePacket.PacketBody((byte) 28, (short) 2, new DataPacket.CommonReq(new byte[9]));
		packet.fill((byte) 2, (byte) 2);
		// An 8-byte head, 3 bytes of message type and sequence, 9 content bytes and a 4-byte CRC
		// make 24.
		assertEquals(8 + 3 + 9 + 4, packet.buffer.limit());
		assertTrue(packet.check(packet.buffer));
	}

	@Test
	public void theEndMarkerIsFoundInAQueueOneLongerThanIt() {
		// The capacity is 5 but only the 4 marker bytes are written, so the match must work on a
		// queue that isn't full.
		Queue queue = new Queue(5);
		for (byte b : "$_@-".getBytes()) {
			queue.write(b);
		}
		assertTrue(queue.tryMatchEnd());
	}
}
