package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * What a transport reports to its manager: state changes and the bytes it received.
 */
public interface IDeviceCallback {

	void onStateChanged(IDeviceManager deviceMaster, CONNECTION_STATE newStatus);

	/**
	 * BleManager passes the value of each GATT notification here unchanged.
	 */
	void handleData(byte[] data);

	IDeviceManager getMaster();
}
