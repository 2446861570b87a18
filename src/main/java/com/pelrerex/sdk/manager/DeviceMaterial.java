package com.pelrerex.sdk.manager;

/**
 * Materials a device type comes in: 0 for every type; the Z4 (type 22) also as 3 (with temperature and
 * humidity sensors) and 4.
 */
public class DeviceMaterial {

	public static boolean checkDeviceMaterial(short type, int material) {
		// Type 22 with material 3 gives true; any other type with 3 gives false.
		return material == 0 || (type == DeviceType.DEVICE_TYPE_Z4.getType() && (material == 3 || material == 4));
	}
}
