package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.util.Arrays;
import java.util.UUID;

/**
 * Device manager over BLE GATT. After service discovery it takes the first service that has a notify
 * and a write characteristic: frames are written to the one, and what the device notifies on the other
 * goes to handleData. A request waits for the reply frame that echoes its head sequence.
 */
public abstract class BleManager extends DeviceManager implements IDeviceCallback {
	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902). Writing
	 * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Applies to each 20-byte piece, not to the whole frame.
	 */
	private static final int WRITE_TIMEOUT = 1000;

	protected Context mContext;
	/** replies (frame types 0 and 3) by head sequence */
	protected DataPackBlockingQueue<DataPacket> mReceiveDataPack = new DataPackBlockingQueue<DataPacket>();
	private final BluetoothAdapter mBluetoothAdapter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private final Object mWriteLock = new Object();
	/**
	 * Guarded by mWriteLock. Set before each piece is written and cleared in
	 * onCharacteristicWrite.
	 */
	private boolean mWriting;

	protected BleManager(Context context) {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public abstract DataPacket buildDataPacket(byte frameType, byte msgType, DataPacket.BasePacket content);

	public abstract DataPacket buildDataPacket(byte frameType, byte senquence, byte msgType, short msgSenquence, DataPacket.BasePacket content);

	public abstract void sendUpdateSummary(DataPacket.BaseUpdateSummary content, int timeout);

	public abstract boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary content, int timeout);

	public abstract void sendUpdateDetail(DataPacket.UpdateDetail content, int timeout);

	public abstract boolean sendUpdateDetailSync(DataPacket.UpdateDetail content, int timeout);

	/**
	 * Connects with the device type of the last connect.
	 */
	@Override
	public void connectDevice(String address, int timeout) {
		connectDevice(address, deviceType, timeout);
	}

	/**
	 * The result comes as onStateChanged: CONNECTING, then CONNECTED, or DISCONNECT when the link fails
	 * or is not up within timeout ms.
	 */
	@Override
	public synchronized void connectDevice(String address, DeviceType deviceType, int timeout) {
		SdkLog.log(TAG + " connectDevice address:" + address + ",type:" + deviceType + ",timeout:" + timeout + ",connS:" + mConnectionState);
		// Already connected to the same address: CONNECTED is reported again and no new link is
		// made.
		if (isConnected() && address.equals(this.address)) {
			callbackState(CONNECTION_STATE.CONNECTED);
			return;
		}
		// The old link is dropped without a DISCONNECT callback, since CONNECTING or DISCONNECT
		// follows straight away.
		disconnect(false);
		// Address and type are stored even when Bluetooth is off, so the two-argument
		// connectDevice reuses this type later.
		this.address = address;
		this.deviceType = deviceType;
		if (!isBluetoothOpen()) {
			callbackState(CONNECTION_STATE.DISCONNECT);
			return;
		}
		callbackState(CONNECTION_STATE.CONNECTING);
		// autoConnect false makes a direct attempt. This gatt becomes the current link, and
		// callbacks from any other gatt are ignored.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
		// If the state is still CONNECTING when this runs, disconnect() reports DISCONNECT.
		mHandler.postDelayed(mConnectTimeoutTask, timeout);
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * Closes the link; listeners hear DISCONNECT only if notify.
	 */
	public synchronized void disconnect(boolean notify) {
		// Cancels a pending connect timeout so it cannot drop a later attempt.
		mHandler.removeCallbacks(mConnectTimeoutTask);
		BluetoothGatt gatt = mBluetoothGatt;
		// The field is cleared before close, so late callbacks from this gatt fail the gatt !=
		// mBluetoothGatt checks.
		mBluetoothGatt = null;
		mWriteCharacteristic = null;
		if (gatt != null) {
			gatt.disconnect();
			// close() frees the GATT client; Android has only a limited number of them.
			gatt.close();
		}
		if (notify) {
			callbackState(CONNECTION_STATE.DISCONNECT);
		} else {
			// The state changes silently, with no listener call.
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		}
	}

	@Override
	public void release() {
		disconnect(false);
	}

	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * False, after a result with status -4 (Bluetooth off) or -1 (not connected) under callbackType, when
	 * the device cannot be reached.
	 */
	public boolean checkBluetoothState(short callbackType) {
		if (checkBluetoothState()) {
			return true;
		}
		CallbackData<Object> callbackData = new CallbackData<Object>();
		callbackData.setCallbackType(callbackType);
		// Bluetooth on but the link down gives -1; Bluetooth off gives -4.
		callbackData.setStatus(isBluetoothOpen() ? (short) -1 : (short) -4);
		dataCallback(callbackData);
		return false;
	}

	public boolean checkBluetoothState() {
		return isBluetoothOpen() && isConnected();
	}

	/**
	 * Sends a request (frame type 2) and waits CALLBACK_TIMEOUT ms for its reply.
	 */
	public CallbackData<Object> requestDevice(byte msgType, DataPacket.BasePacket content) {
		return requestDevice(msgType, content, CALLBACK_TIMEOUT);
	}

	public CallbackData<Object> requestDevice(byte msgType, DataPacket.BasePacket content, int timeout) {
		return sendDevice((byte) 2, msgType, content, timeout);
	}

	/**
	 * A request with an empty body.
	 */
	public CallbackData<Object> requestDevice(byte msgType, int timeout) {
		return sendDevice((byte) 2, msgType, new DataPacket.BasePacket(), timeout);
	}

	/**
	 * Sends a post (frame type 1) and waits for the device's ACK.
	 */
	public CallbackData<Object> postDevice(byte msgType, DataPacket.BasePacket content) {
		return postDevice(msgType, content, CALLBACK_TIMEOUT);
	}

	public CallbackData<Object> postDevice(byte msgType, DataPacket.BasePacket content, int timeout) {
		return sendDevice((byte) 1, msgType, content, timeout);
	}

	/**
	 * Sends one frame and, for a post or a request (frame types 1 and 2), waits up to timeout ms for the
	 * frame that echoes its head sequence. Status: 0 reply received (the reply's result code when it has a nonzero
	 * one), -1 not connected, -2 no reply in time, -3 not written, -4 Bluetooth off. The result is the
	 * parsed reply content, data its bytes.
	 */
	public CallbackData<Object> sendDevice(byte frameType, byte msgType, DataPacket.BasePacket content, int timeout) {
		CallbackData<Object> res = new CallbackData<Object>();
		res.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			res.setStatus((short) -4);
			return res;
		} else if (!isConnected()) {
			res.setStatus((short) -1);
			return res;
		}
		DataPacket packet = buildDataPacket(frameType, msgType, content);
		byte senquence = packet.head.senquence;
		// The key is the byte widened to int, so 0x80 becomes -128. offer must widen the same way
		// or poll never matches. Dropping a stale reply first keeps an old reply with the same
		// sequence from being taken as this one's.
		mReceiveDataPack.addSendPack(senquence);
		if (!writeDevice(packet)) {
			return res;
		}
		// Frame types 0 and 3 get no reply: status 0 as soon as the frame is written.
		if (frameType != 1 && frameType != 2) {
			res.setStatus((short) 0);
			return res;
		}
		DataPacket reply = null;
		try {
			reply = mReceiveDataPack.poll(senquence, timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (reply == null) {
			res.setStatus((short) -2);
			return res;
		}
		DataPacket.BasePacket result = reply.msg.content;
		res.setResult(result);
		res.setData(reply.msg.getPacketBody());
		// & 0xff reads the code as unsigned, so byte 0xFF gives 255, never one of the negative
		// error statuses.
		res.setStatus(result instanceof DataPacket.BaseRspPack ? (short) (((DataPacket.BaseRspPack) result).rspCode & 0xff) : 0);
		return res;
	}

	/**
	 * Acknowledges a device post with the post's sequences.
	 */
	public void ackDevice(byte senquence, byte msgType, short msgSenquence, DataPacket.BaseRspPack rsp) {
		// Frame type 0 carries the post's own sequences so the device can match it. Nothing waits
		// for a reply.
		writeDevice(buildDataPacket((byte) 0, senquence, msgType, msgSenquence, rsp));
	}

	/**
	 * One GATT write at a time, a frame in pieces of at most 20 bytes: each waits (up to WRITE_TIMEOUT ms)
	 * until the stack has taken it.
	 */
	private boolean writeDevice(DataPacket packet) {
		// Only up to limit, since the backing array may be longer than the frame. A 45-byte frame
		// goes out as 20, 20 and 5 bytes.
		byte[] frame = Arrays.copyOf(packet.buffer.array(), packet.buffer.limit());
		// Holding the lock stops frames from different threads from interleaving their pieces. It
		// also keeps one GATT write outstanding, since Android rejects a new operation while one
		// is pending.
		synchronized (mWriteLock) {
			BluetoothGatt gatt = mBluetoothGatt;
			BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
			// The link is closed or its characteristic is not set yet, so nothing is written.
			if (gatt == null || characteristic == null) {
				return false;
			}
			for (int i = 0; i < frame.length; i += 20) {
				characteristic.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
				// onCharacteristicWrite needs mWriteLock to clear this flag, so it cannot run
				// until wait() below releases the lock.
				mWriting = true;
				if (!gatt.writeCharacteristic(characteristic)) {
					mWriting = false;
					SdkLog.log(TAG + " writeDevice fail");
					return false;
				}
				long end = System.currentTimeMillis() + WRITE_TIMEOUT;
				try {
					// The loop guards against spurious wakeups. After WRITE_TIMEOUT the next piece
					// is sent without confirmation.
					while (mWriting && System.currentTimeMillis() < end) {
						// Never 0, because wait(0) would wait with no limit.
						mWriteLock.wait(Math.max(1, end - System.currentTimeMillis()));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	@Override
	public void onStateChanged(IDeviceManager deviceMaster, CONNECTION_STATE newStatus) {
		callbackState(newStatus);
	}

	/**
	 * The timeout is removed first so it cannot drop a link that has just come up.
	 */
	private void connected() {
		mHandler.removeCallbacks(mConnectTimeoutTask);
		onStateChanged(this, CONNECTION_STATE.CONNECTED);
	}

	private final Runnable mConnectTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// Only an attempt still CONNECTING is abandoned; an established link is left alone.
			if (mConnectionState == CONNECTION_STATE.CONNECTING) {
				SdkLog.log(TAG + " connect timeout");
				disconnect();
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			SdkLog.log(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState);
			// Callbacks from a gatt that has been replaced or closed are ignored.
			if (gatt != mBluetoothGatt) {
				return;
			}
			// Link up, but the state stays CONNECTING until services are found and notifications
			// are on.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
				disconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			BluetoothGattCharacteristic notify = null, write = null;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService service : gatt.getServices()) {
					// Reset for each service, so notify and write always come from the same
					// service.
					notify = write = null;
					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
						int prop = characteristic.getProperties();
						// The first match in a service wins; one characteristic can serve as both
						// notify and write.
						if (notify == null && (prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							notify = characteristic;
						}
						if (write == null && (prop & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
							write = characteristic;
						}
					}
					if (notify != null && write != null) {
						break;
					}
				}
			}
			SdkLog.log(TAG + " onServicesDiscovered status:" + status + ",notify:" + notify + ",write:" + write);
			// No service has both characteristics: the link is closed and DISCONNECT is reported.
			if (notify == null || write == null) {
				disconnect();
				return;
			}
			// Set before CONNECTED is reported, so writes work as soon as listeners hear it.
			mWriteCharacteristic = write;
			// This only enables local delivery; the device starts notifying once the descriptor
			// below is written.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// connected once the device has taken it, in onDescriptorWrite
				if (gatt.writeDescriptor(descriptor)) {
					return;
				}
			}
			// No descriptor, or its write could not start: the connect is reported anyway, relying
			// on the local setting alone.
			connected();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Any status completes the connect, but only while still CONNECTING, so later
			// descriptor writes do nothing here.
			if (gatt == mBluetoothGatt && mConnectionState == CONNECTION_STATE.CONNECTING) {
				connected();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (mWriteLock) {
				// Releases writeDevice's wait for the current piece. The status is not read, so a
				// failed piece counts as sent.
				mWriting = false;
				mWriteLock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == mBluetoothGatt) {
				// Notifications from a replaced gatt are dropped.
				handleData(characteristic.getValue());
			}
		}
	};
}
