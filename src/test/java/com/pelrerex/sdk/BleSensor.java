package com.pelrerex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket;
import com.pelrerex.sdk.manager.ble.DataPacket;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Test helper: plays the BLE sleep sensor through Robolectric's Bluetooth shadows. It enables the
 * adapter, and when the app connects GATT to its address it offers one service with a notify and a
 * write characteristic. Each frame the app writes, in writes of at most 20 bytes, is gathered by the length
 * in its head, checked (CRC32), recorded in {@link #frames}, and
 * answered with the content the {@link Responder} gives: a response (frame type 3) to a request, an
 * ACK (type 0) to a post, echoing the request's sequences, notified in 20-byte pieces like BLE.
 */
public class BleSensor {

	/** The reply content for a frame the app sent (bytes after msg type and sequence), or null for none. */
	public interface Responder {
		byte[] reply(Frame request);
	}

	/** A frame as written by the app. */
	public static class Frame {
		public byte type, senquence, msgType;
		public short msgSenquence;
		public byte[] content;
	}

	public final BluetoothDevice device;
	public final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
	private final Responder responder;
	/**
	 * One characteristic serves every connection. Its value is set again before each notification.
	 */
	private final BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	/**
	 * Incremented before use, so the first push carries 101. The byte wraps to -128 after 127.
	 */
	private byte pushSenquence = 100;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	public BleSensor(String address, Responder responder) {
		this.responder = responder;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
				service.addCharacteristic(notifyCharacteristic);
				service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE,
						BluetoothGattCharacteristic.PERMISSION_WRITE));
				ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
				shadowGatt.addDiscoverableService(service);
				shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
				gatt = newGatt;
				app = shadowGatt.getGattCallback();
				// From here the shadow calls deviceSide, which forwards to the app's own callback
				// and intercepts its writes.
				shadowGatt.setGattCallback(deviceSide);
			}
		});
	}

	/** The device accepts the pending GATT connection (the app then discovers its services). */
	public void acceptConnection() {
		// Needs the app to have opened GATT first; before that gatt is null.
		shadowOf(gatt).notifyConnection(device.getAddress());
	}

	/** The device posts a message (frame type 1) on its own. */
	public void push(byte msgType, byte[] content) {
		pushSenquence++;
		// The same value is used as the frame sequence and the message sequence, widened from byte
		// to short.
		notifyApp(frame((byte) 1, pushSenquence, msgType, pushSenquence, content));
	}

	public static byte[] frame(byte frameType, byte senquence, byte msgType, short msgSenquence, byte[] content) {
		HeartBreathDevicePacket packet = new HeartBreathDevicePacket();
		packet.msg = new HeartBreathDevicePacket.PacketBody(msgType, msgSenquence, new DataPacket.CommonReq(content));
		packet.fill(frameType, senquence);
		// The backing array may be longer than the frame, so only the bytes up to limit are sent.
		return Arrays.copyOf(packet.buffer.array(), packet.buffer.limit());
	}

	private void received(byte[] bytes) {
		// check() verifies the CRC32 over the whole gathered frame. A bad frame fails the test at
		// once.
		if (!new HeartBreathDevicePacket().check(ByteBuffer.wrap(bytes))) {
			throw new AssertionError("bad frame " + Arrays.toString(bytes));
		}
		Frame f = new Frame();
		// Layout: length in bytes 2-3, frame type in 5, sequence in 6. An ACK's body starts at 8.
		// Other frames put msgType at 8 and a big-endian msgSenquence at 9-10, with content from
		// 11. The last 4 bytes are the CRC.
		f.type = bytes[5];
		f.senquence = bytes[6];
		int body = 8;
		if (f.type != 0) {
			f.msgType = bytes[8];
			f.msgSenquence = (short) (((bytes[9] & 0xff) << 8) | (bytes[10] & 0xff));
			body = 11;
		}
		f.content = Arrays.copyOfRange(bytes, body, bytes.length - 4);
		frames.add(f);
		// ACKs from the app are recorded but never answered.
		if (f.type == 0) {
			return;
		}
		byte[] reply = responder.reply(f);
		if (reply != null) {
			answer(f, reply);
		}
	}

	/** Replies to a frame the app sent (also later, for one the responder held back with null). */
	public void answer(Frame f, byte[] reply) {
		// A post (type 1) gets an ACK (type 0). Any other frame gets a response (type 3). Both
		// echo the request's sequences.
		notifyApp(frame(f.type == 1 ? (byte) 0 : (byte) 3, f.senquence, f.msgType, f.msgSenquence, reply));
	}

	private void notifyApp(byte[] frame) {
		// A 45-byte frame goes out as 20, 20 and 5 bytes, each notified synchronously on the
		// calling thread.
		for (int i = 0; i < frame.length; i += 20) {
			notifyCharacteristic.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
			app.onCharacteristicChanged(gatt, notifyCharacteristic);
		}
	}

	private final BluetoothGattCallback deviceSide = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] piece = characteristic.getValue();
			if (piece.length > 20) {
				throw new AssertionError("write of " + piece.length + " bytes");
			}
			app.onCharacteristicWrite(g, characteristic, status);
			written.write(piece, 0, piece.length);
			byte[] f = written.toByteArray();
			// A frame is complete when the gathered count equals the big-endian length in bytes
			// 2-3. For example, a 534-byte frame arrives in 27 writes: 26 of 20 bytes, then one of
			// 14.
			if (f.length > 3 && f.length == ((f[2] & 0xff) << 8 | (f[3] & 0xff))) {
				// Cleared before received(), so bytes the app writes in reaction to the reply
				// start a new frame.
				written.reset();
				received(f);
			}
		}
	};
}
