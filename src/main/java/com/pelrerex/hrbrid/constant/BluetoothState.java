/*
 * Byte codes for whether Bluetooth is disabled or enabled.
 */
package com.pelrerex.hrbrid.constant;

public class BluetoothState {
	
	public static final byte DISABLE = 0;
	public static final byte ENABLE = 1;

}
