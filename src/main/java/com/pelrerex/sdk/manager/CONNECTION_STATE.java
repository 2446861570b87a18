package com.pelrerex.sdk.manager;

/**
 * Connection state of a device manager. The values are the ones the H5 page receives
 * (post/ble/deviceConnectStatusChanged) and follow BluetoothGatt.STATE_DISCONNECTED/CONNECTING/CONNECTED.
 */
public enum CONNECTION_STATE {
	DISCONNECT(0),
	CONNECTING(1),
	CONNECTED(2);

	/**
	 * The int, not the ordinal, is what leaves the app, so keep these numbers if the constants are
	 * reordered.
	 */
	private int value;

	CONNECTION_STATE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
