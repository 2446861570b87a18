package com.pelrerex.sdk.interfs;

import android.bluetooth.BluetoothDevice;

/**
 * BLE scan events: start, each advertisement found, and the end of the scan (timeout or stopScan).
 */
public interface IBleScanCallback {

	void onStartScan();

	/**
	 * May be called many times for the same device, once for each advertisement received.
	 */
	void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

	void onStopScan();
}
