/*
 * Process-wide singleton that runs one BLE scan at a time on the default adapter. scanBleDevice
 * registers the adapter callback and posts a timeout on the main looper; stopScan, called directly
 * or by that timeout, clears mScanCallback, cancels the timeout and stops the adapter scan.
 */
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.util.SdkLog;

/**
 * Bluetooth adapter state and BLE scanning. A scan ends, with onStopScan, when its time is up or when
 * stopScan is called, whichever comes first.
 */
public class BleHelper {
	private static final String TAG = BleHelper.class.getSimpleName();
	private static final int SCAN_TIMEOUT = 10 * 1000;
	private static BleHelper instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IBleScanCallback mScanCallback;

	private BleHelper(Context context) {
	}

	public static synchronized BleHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BleHelper(context);
		}
		return instance;
	}

	public boolean isBluetoothOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void closeBluetooth() {
		if (isBluetoothOpen()) {
			BluetoothAdapter.getDefaultAdapter().disable();
		}
	}

	public void scanBleDevice(IBleScanCallback callback) {
		scanBleDevice(SCAN_TIMEOUT, callback);
	}

	/**
	 * A scan already running is stopped first (its onStopScan is called).
	 */
	public synchronized void scanBleDevice(int timeout, IBleScanCallback callback) {
		// Ends any earlier scan first, so only one callback receives results and the old timeout
		// cannot stop the new scan.
		stopScan();
		// With Bluetooth off nothing starts, and the callback gets neither onStartScan nor
		// onStopScan.
		if (!isBluetoothOpen()) {
			return;
		}
		SdkLog.log(TAG + " scanBleDevice timeout:" + timeout);
		mScanCallback = callback;
		callback.onStartScan();
		BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
		mHandler.postDelayed(mStopScanTask, timeout);
	}

	public synchronized void stopScan() {
		IBleScanCallback callback = mScanCallback;
		if (callback == null) {
			return;
		}
		// Cleared before onStopScan, so a second stopScan, or a timeout that fires later, returns
		// early instead of notifying twice.
		mScanCallback = null;
		mHandler.removeCallbacks(mStopScanTask);
		if (isBluetoothOpen()) {
			BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
		}
		callback.onStopScan();
	}

	private final Runnable mStopScanTask = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Read once into a local, since stopScan may clear the field on another thread between
			// the check and the call.
			IBleScanCallback callback = mScanCallback;
			if (callback != null) {
				callback.onLeScan(device, rssi, scanRecord);
			}
		}
	};
}
