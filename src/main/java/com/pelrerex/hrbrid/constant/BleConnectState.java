/*
 * Byte codes for the three Bluetooth connection states.
 */
package com.pelrerex.hrbrid.constant;

public class BleConnectState {
	public static final byte CONNECTED = 0;
	public static final byte CONNECTING = 1;
	public static final byte DISCONNECT = 2;

}
