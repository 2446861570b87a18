/*
 * Wraps the heart-breath device manager as one shared helper and turns its single stream of events
 * into answers for separate requests. Each request stores the caller's callback in a synchronized
 * map under a short method id, then asks the manager to act. Results come back through the inner
 * IBaseCallback, which routes each one to the callback stored under its id and usually removes it,
 * so that id counts as busy until its answer arrives. Connection changes go to the registered
 * listeners and also drive auto-login. Firmware upgrade streams the image in 512-byte packets on a
 * background thread and reports percent progress.
 */
package com.pelrerex.sdk;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeartBreathDeviceHelper {
	protected final String TAG = getClass().getSimpleName();

	private static HeartBreathDeviceHelper instance;
	private HeartBreathDeviceManager deviceMgr;

	/**
	 * Pending requests by method id. While a key is present, most request methods ignore a second
	 * call of that kind, and the ignored caller's callback is never called. The real-time and
	 * raw-data open ids stay here until their close result arrives, so every streamed frame can
	 * reach them.
	 */
	private Map<Short, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<Short, IResultCallback>());
	/**
	 * Copy-on-write lets listeners be added or removed while onStateChanged is iterating, without
	 * a ConcurrentModificationException.
	 */
	private final List<IConnectionStateCallback> connectionStateCallbacks = new CopyOnWriteArrayList<IConnectionStateCallback>();
	/**
	 * When true, CONNECTED triggers a device login and DISCONNECT fails a pending login. When
	 * false, both answer METHOD_CONNECT instead.
	 */
	private boolean autoLogin = false;
	/**
	 * True means no login command is in flight. A repeated CONNECTED event then cannot send login
	 * twice.
	 */
	private boolean loginComplete = true;// 登陆完成
	/**
	 * Set by login and sent to the device on CONNECTED. Its first two characters also become the
	 * current version during an upgrade.
	 */
	private String deviceName;
	private int userId;

	/**
	 * Synchronized so that concurrent first calls create one instance only. The context is used
	 * only by that first call.
	 */
	public static synchronized HeartBreathDeviceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HeartBreathDeviceHelper(context);
		}

		return instance;
	}

	protected HeartBreathDeviceHelper(Context context) {
		deviceMgr = HeartBreathDeviceManager.getInstance(context);
		deviceMgr.registCallBack(callback);
	}

	public void addConnectionStateCallback(IConnectionStateCallback callback) {
		if (callback != null && !connectionStateCallbacks.contains(callback)) {
			connectionStateCallbacks.add(callback);
		}
	}

	public void removeConnectionStateCallback(IConnectionStateCallback callback) {
		connectionStateCallbacks.remove(callback);
	}

	public boolean isConnected() {
		return deviceMgr.isConnected();
	}

	public void login(String deviceName, String mac, String deviceTypeName, int userId, int connectOption,
			IResultCallback callback) {
		// If the lookup yields null, the overload below answers the callback with status -5.
		DeviceType deviceType = DeviceType.getDeviceType(deviceTypeName);
		login(deviceName, mac, deviceType, userId, connectOption, callback);
	}

	public void login(String deviceName, String mac, DeviceType deviceType, int userId, int connectOption,
			IResultCallback callback) {
		// This replaces any pending login callback under the same key and answers the new one with
		// -5 at once.
		if (deviceType == null) {
			callbacks.put(IDeviceManager.METHOD_LOGIN, callback);
			resultCallback(IDeviceManager.METHOD_LOGIN, (short) -5, null);
			return;
		}

		// Only one login runs at a time. Its answer comes later, either from the manager's login
		// result or as -1 if the link drops first.
		if (!callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
			callbacks.put(IDeviceManager.METHOD_LOGIN, callback);
			this.deviceName = deviceName;
			this.userId = userId;
			// autoLogin has to be set before connecting, so that the CONNECTED event sends the
			// login instead of answering METHOD_CONNECT.
			setAutoLogin(true);
			deviceMgr.connectDevice(mac, deviceType, connectOption);
		}
	}

	public void getBattery(int timeout, IResultCallback<BatteryBean> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
			callbacks.put(IMonitorManager.METHOD_ELECTR_GET, callback);
			deviceMgr.electrGet(timeout);
		}
	}

	public void getDeviceVersion(int timeout, IResultCallback<String> callback) {
		if (!callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
			callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, callback);
			deviceMgr.getDeviceVersion(timeout);
		}
	}

	public void setAutoCollection(boolean autoEnable, int hour, int minute, int repeat, int timeout, IResultCallback<Void> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_AUTO_START_SET)) {
			callbacks.put(IMonitorManager.METHOD_AUTO_START_SET, callback);
			deviceMgr.setAutoStart(autoEnable, hour, minute, repeat, timeout);
		}
	}

	public void startCollection(int timeout, IResultCallback<Void> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_START)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_START, callback);
			deviceMgr.collectStart(timeout);
		}
	}

	public void stopCollection(int timeout, IResultCallback<Void> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STOP)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_STOP, callback);
			deviceMgr.collectStop(timeout);
		}
	}

	public void getCollectionStatus(int timeout, IResultCallback<Byte> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STATUS)) {
			callbacks.put(IMonitorManager.METHOD_COLLECT_STATUS, callback);
			deviceMgr.collectStatusGet(timeout);
		}
	}

	public void startRealTimeData(int timeout, IResultCallback<RealTimeData> callback) {
		// No busy check here. The callback is replaced on each call and stays registered to
		// receive every real-time frame until the close result.
		callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_OPEN, callback);
		deviceMgr.realDataView(timeout);
	}

	public void stopRealTimeData(int timeout, IResultCallback<Void> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_REALTIME_DATA_CLOSE)) {
			callbacks.put(IMonitorManager.METHOD_REALTIME_DATA_CLOSE, callback);
			deviceMgr.realDataStopView(timeout);
		}
	}

	public void startOriginalData(int timeout, IResultCallback<OriginalData> callback) {
		callbacks.put(IMonitorManager.METHOD_RAW_DATA_OPEN, callback);
		// The filter is set up once per raw-data session. The manager's flag blocks repeated
		// filterInit, and the raw-data close result clears it.
		if (!deviceMgr.isAlgorithmInit()) {
			AlgorithmUtils.filterInit();
			deviceMgr.setAlgorithmInit(true);
		}
		deviceMgr.startSeeRawData(timeout);
	}

	public void stopOriginalData(int timeout, IResultCallback<Void> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_RAW_DATA_CLOSE)) {
			callbacks.put(IMonitorManager.METHOD_RAW_DATA_CLOSE, callback);
			deviceMgr.stopSeeRawData(timeout);
		}
	}

	/**
	 * Opens the file and hands the stream to the overload below, which closes it. A missing file
	 * or a failed open is answered with -3.
	 */
	public void upgradeDevice(long crcDes, long crcBin,  File file, IResultCallback<Integer> callback) {
		if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
			return;
		}
		InputStream input = null;
		try {
			if (file != null  && file.exists()) {
				input = new FileInputStream(file);
				upgradeDevice(crcDes, crcBin, input, callback);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
		resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
	}

	/**
	 * 固件下载
	 *
	 * @param inputStream
	 * @param callback
	 */
	public void upgradeDevice(long crcDes, long crcBin, final InputStream inputStream, final IResultCallback callback) {
		if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
			return;
		}
		// Registered before any checks, so that every failure path below can answer through
		// resultCallback.
		callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);

		if (inputStream == null) {
			resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
			return;
		}

		// When Bluetooth is off or no device is connected, the manager reports -4 or -1 under the
		// method id, and that result answers the callback registered above.
		if (!deviceMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE)) {
			close(inputStream);
			return;
		}

		// The image length is taken from available(). An IOException leaves it at 0, which fails
		// with -3.
		int len = 0;
		try {
			len = inputStream.available();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SdkLog.log(TAG + " upgradeDevice len:" + len);
		if (len <= 0) {
			close(inputStream);
			resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
			return;
		}
		// Requires a prior login whose deviceName has at least two characters. For "AB" the
		// current version is the bytes 0x41 and 0x42.
		HeartBreathDevicePacket.Version curVer = new HeartBreathDevicePacket.Version((byte) deviceName.charAt(0),
				(byte) deviceName.charAt(1));
		final HeartBreathDevicePacket.UpdateSummary summary = new HeartBreathDevicePacket.UpdateSummary(
				curVer, new HeartBreathDevicePacket.Version((byte) 0, (byte) 0), len, (int) crcDes,
				(int) crcBin);

		// Runs on a new thread because the sync sends block for up to their timeouts. Progress and
		// failure callbacks are therefore called on this thread.
		Thread t = new Thread() {

			public void run() {
				// The device must accept the summary within 2000 ms before any image data is sent.
				// Otherwise the result is -3.
				boolean res = deviceMgr.sendUpdateSummarySync(summary, 2000);
				SdkLog.log(TAG + " upgradeDevice res:" + res);
				if (res) {
					int offset = 0;
					int originLen = summary.length;
					final float base = originLen;
					int packetSize = 512;
					byte[] raw;
					DataPacket.UpdateDetail packet;
					float sum = 0;
					int oldProgress = -1, progress;
					CallbackData<Integer> callbackData;
					IResultCallback cb;
					int len = originLen;

					try {
						while (len > 0) {
							// the last packet is given a longer timeout
							if (len > packetSize) {
								raw = new byte[packetSize];
								inputStream.read(raw);
								packet = new DataPacket.UpdateDetail(offset, (short) (raw.length & 0xffff), raw);

								// A failed send leaves len above 0, which is reported as -3 after
								// the loop.
								if (!deviceMgr.sendUpdateDetailSync(packet, 2000)) {
									break;
								}

								offset += raw.length;
								len -= raw.length;
							} else {
								raw = new byte[len];
								inputStream.read(raw);
								packet = new DataPacket.UpdateDetail(offset, (short) (raw.length & 0xffff), raw);

								if (!deviceMgr.sendUpdateDetailSync(packet, 6000)) {
									break;
								}

								offset += raw.length;
								len -= raw.length;

							}
							sum += raw.length;
							// For 1300 bytes, progress is 39, then 78, then 100. It is reported
							// with status 0 only when it rises, and the callback stays registered
							// between reports.
							progress = (int) (sum / base * 100);
							if (progress > oldProgress) {

								cb = callbacks.get(IDeviceManager.METHOD_UPGRADE);
								if (cb != null) {
									callbackData = new CallbackData<Integer>();
									callbackData.setStatus((short) 0);
									callbackData.setResult(progress);
									cb.onResultCallback(callbackData);
								}
								oldProgress = progress;
							}

							// Once progress reaches 100, the id is freed so that another upgrade
							// can start. The 100 report is the only completion signal.
							if (oldProgress == 100) {
								callbacks
										.remove(Short.valueOf(IDeviceManager.METHOD_UPGRADE));
							}
						}
						SdkLog.log(TAG + " upgradeDevice remain:" + len);
						if (len > 0) {
							resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
						}

					} catch (Exception e) {
						e.printStackTrace();
						SdkLog.log(TAG + " upgradeDevice exception:" + e.getMessage());
						resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
					} finally {
						close(inputStream);
					}
				} else {
					close(inputStream);
					resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
				}
			}
		};
		t.start();
	}

	/**
	 * Swallows IOException so that closing on an exit path never throws into the caller.
	 */
	private static void close(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void historyDownload(int timeout, int startTime, int endTime, int sex,
			IResultCallback<List<HistoryData>> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_SYNC_DATA)) {
			callbacks.put(IMonitorManager.METHOD_SYNC_DATA, callback);
			// The timeout argument is not passed on; only the time range and sex reach the
			// manager.
			deviceMgr.downHistory(startTime, endTime, sex);
		}
	}

	public void getEnvironmentalData(int timeout, IResultCallback<EnvironmentData> callback) {
		if (!callbacks.containsKey(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET)) {
			callbacks.put(IMonitorManager.METHOD_ENVIRONMENT_DATA_GET, callback);
			deviceMgr.getEnvironmentData(timeout);
		}
	}

	/**
	 * The only listener registered with the manager, so every connection event and result passes
	 * through here.
	 */
	private IBaseCallback callback = new IBaseCallback() {
		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			for (IConnectionStateCallback cb : connectionStateCallbacks) {
				if (cb != null) {
					cb.onStateChanged(manager, state);
				}
			}

			// With autoLogin, resetting loginComplete lets the next CONNECTED log in again, and a
			// pending login is answered with -1.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (isAutoLogin()) {
					loginComplete = true;
					// 登录时断开通知登录失败
					if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
						resultCallback(IDeviceManager.METHOD_LOGIN, (short) -1, null);
					}
				} else {
					resultCallback(IDeviceManager.METHOD_CONNECT, (short) -3, null);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (isAutoLogin()) {
					// Skips the login while one is already in flight.
					if (loginComplete) {
						loginComplete = false;
						deviceMgr.login(deviceName, userId);
					}
				} else {
					resultCallback(IDeviceManager.METHOD_CONNECT, (short) 0, null);
				}
			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			if (cd.getCallbackType() == IDeviceManager.METHOD_LOGIN) {
				// Marks the login finished before routing, so a later reconnect can log in again.
				loginComplete = true;
				resultCallback(cd);
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA_OPEN
					|| cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA
					|| cd.getCallbackType() == IMonitorManager.METHOD_SLEEP_STATUS) {
				// Open acks, frames and sleep status all go to the callback stored under
				// REALTIME_DATA_OPEN. It is not removed, so it keeps receiving.
				IResultCallback resultCallback = callbacks
						.get(IMonitorManager.METHOD_REALTIME_DATA_OPEN);
				if (resultCallback != null) {
					resultCallback.onResultCallback(cd);
				}
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA_CLOSE) {
				// The close result also retires the open callback, which ends the stream for its
				// caller.
				callbacks.remove(Short.valueOf(IMonitorManager.METHOD_REALTIME_DATA_OPEN));
				resultCallback(cd);
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA_OPEN
					|| cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA) {
				IResultCallback resultCallback = callbacks
						.get(IMonitorManager.METHOD_RAW_DATA_OPEN);
				if (resultCallback != null) {
					resultCallback.onResultCallback(cd);
				}
			} else if (cd.getCallbackType() == IMonitorManager.METHOD_RAW_DATA_CLOSE) {
				// Tears down the filter and clears the flag, so the next startOriginalData sets it
				// up again.
				deviceMgr.setAlgorithmInit(false);
				AlgorithmUtils.filterEnd();
				callbacks.remove(Short.valueOf(IMonitorManager.METHOD_RAW_DATA_OPEN));
				resultCallback(cd);
			} else {
				// Any other result answers and frees the callback stored under its own type.
				resultCallback(cd);
			}
		}
	};

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Taking the callback out with remove inside a synchronized method means each pending callback
	 * is answered at most once through these methods, by whichever path gets there first.
	 */
	private synchronized void resultCallback(short callbackType, short result, Object obj) {
		IResultCallback rc = callbacks.remove(Short.valueOf(callbackType));
		if (rc != null) {
			CallbackData cd = new CallbackData();
			cd.setStatus(result);
			cd.setResult(obj);
			rc.onResultCallback(cd);
		}
	}

	private synchronized void resultCallback(CallbackData cd) {
		// Same as above, but the id is taken from the incoming data.
		IResultCallback rc = callbacks.remove(Short.valueOf(cd.getCallbackType()));
		if (rc != null) {
			rc.onResultCallback(cd);
		}
	}

	/**
	 * autoLogin is left unchanged, so the resulting DISCONNECT is handled by whichever branch it
	 * already selects.
	 */
	public void disconnect() {
		deviceMgr.disconnect();
	}
}
