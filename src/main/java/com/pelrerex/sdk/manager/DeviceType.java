/*
 * Maps each supported device model to a numeric type code and a material value. Static predicates
 * group the models into families, and lookups resolve a code, optionally with a material, back to
 * a constant. The constants are shared singletons whose material can be changed at run time, as
 * can the type code of DEVICE_TYPE_CUSTOM, so any such change is seen by every holder of that
 * constant.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.util.StringUtil;

public enum DeviceType{
	DEVICE_TYPE_PHONE(-1,0),
	DEVICE_TYPE_Z2(9,0),
	DEVICE_TYPE_Z3(4,0),
	DEVICE_TYPE_PILLOW(3, 0),
	DEVICE_TYPE_Z4(22, 4),
	DEVICE_TYPE_Z4_TWB(26, 0),
	DEVICE_TYPE_Z4_TWP(27, 0),
	DEVICE_TYPE_SLEEPDOT(10, 0),
	DEVICE_TYPE_SLEEPDOT_502(16, 0),
	DEVICE_TYPE_SLEEPDOT_502T(17, 0),
	DEVICE_TYPE_NOX1(2, 0),
	DEVICE_TYPE_NOX_2B(11, 0),
	DEVICE_TYPE_NOX_2W(12, 0),
	DEVICE_TYPE_NOX_SAW(23, 0),
	DEVICE_TYPE_NOX_SAB(24, 0),
	DEVICE_TYPE_EW_B(29,0),
	DEVICE_TYPE_EW_W(30,0),
	DEVICE_TYPE_BINATONE(33,0),
	DEVICE_TYPE_P3(34,0),
	DEVICE_TYPE_CUSTOM(0, 0);

	private short deviceType;
	private int material;

	/**
	 * The int code is narrowed to short, and all the codes listed above fit.
	 */
	DeviceType(int type, int material) {
		this.deviceType = (short)type;
		this.material = material;
	}
	
	
	public short getType(){
		return deviceType;
	}

	public static boolean isMonitorDevice(DeviceType deviceType){
		return isReston(deviceType) || isPillow(deviceType) || isSleepDot(deviceType);
	}

	/**
	 * Covers Reston and pillow models only; the sleep-dot types are excluded.
	 */
	public static boolean isHeartBreathDevice(DeviceType deviceType){
		return isReston(deviceType) || isPillow(deviceType) ;
	}

	/**
	 * Accepts exactly the same set as isMonitorDevice.
	 */
	public static boolean isBleDevice(DeviceType deviceType) {
		return isReston(deviceType) || isPillow(deviceType) || isSleepDot(deviceType);
	}

	public static boolean isReston(DeviceType type){
		return isZ2(type) || isZ3(type) || isZ4(type) || isZ4TW(type);
	}

	public static boolean isZ2(DeviceType type){
		return type == DEVICE_TYPE_Z2;
	}

	public static boolean isZ3(DeviceType type){
		return type == DEVICE_TYPE_Z3;
	}

	public static boolean isZ4(DeviceType type){
		return type == DEVICE_TYPE_Z4;
	}

	public static boolean isZ4TW(DeviceType type){
		return isZ4TWB(type) || isZ4TWP(type);
	}

	public static boolean isZ4TWB(DeviceType type){
		return type == DEVICE_TYPE_Z4_TWB;
	}

	public static boolean isZ4TWP(DeviceType type){
		return type == DEVICE_TYPE_Z4_TWP;
	}

	public static boolean isPillow(DeviceType type){
		return type == DEVICE_TYPE_PILLOW;
	}

	public static boolean isSleepDot(DeviceType type){
		return type == DEVICE_TYPE_SLEEPDOT || type == DEVICE_TYPE_SLEEPDOT_502 || type == DEVICE_TYPE_SLEEPDOT_502T;
	}

	public static boolean isNox1(DeviceType type){
		return type == DEVICE_TYPE_NOX1;
	}

	public static boolean isNox2(DeviceType type){
		return isNox2B(type) || isNox2W(type);
	}

	public static boolean isNox2B(DeviceType type){
		return type == DEVICE_TYPE_NOX_2B;
	}

	public static boolean isNox2W(DeviceType type){
		return type == DEVICE_TYPE_NOX_2W;
	}

	public static boolean isNoxSA(DeviceType type){
		return isNoxSAB(type) || isNoxSAW(type);
	}

	public static boolean isNoxSAB(DeviceType type){
		return type == DEVICE_TYPE_NOX_SAB;
	}

	public static boolean isNoxSAW(DeviceType type){
		return type == DEVICE_TYPE_NOX_SAW;
	}
	
	public static boolean isP3(DeviceType type){
		return type == DEVICE_TYPE_P3;
	}
	
	public static boolean isEWB(DeviceType type){
		return type == DEVICE_TYPE_EW_B;
	}
	
	public static boolean isEWW(DeviceType type){
		return type == DEVICE_TYPE_EW_W;
	}
	
	/**
	 * Returns null unless StringUtil.checkDeviceCode accepts the code. Otherwise the text before
	 * the first hyphen is parsed as the type code and the next part as the material. For example,
	 * 22-4 asks for type 22 with material 4, which resolves to DEVICE_TYPE_Z4 only if
	 * DeviceMaterial accepts that pair.
	 */
	public static DeviceType getDeviceType(String deviceCode){
		if(StringUtil.checkDeviceCode(deviceCode)){
			String[] deviceInfo = deviceCode.split("-");
			return getDeviceType(Short.valueOf(deviceInfo[0]), Integer.valueOf(deviceInfo[1]));
		}
		return null;
	}
	
	public static DeviceType getDeviceType(short type){
		return getDeviceType(type, 0);
	}

	/**
	 * Scans the constants in declaration order and returns the first whose code matches and whose
	 * material DeviceMaterial.checkDeviceMaterial accepts, writing that material onto the shared
	 * constant; it returns null if none qualifies. DEVICE_TYPE_CUSTOM comes last, so a custom code
	 * equal to a listed code never reaches it.
	 */
	public static DeviceType getDeviceType(short type, int material){
		DeviceType[] deviceTypes = values();
		for(DeviceType deviceType : deviceTypes){
			if(deviceType.getType() == type){
				if(DeviceMaterial.checkDeviceMaterial(type, material)){
					deviceType.setMaterial(material);
					return deviceType;
				}
			}
		}
		return null;
	}


	public static DeviceType customType(short type){
		return customType(type, 0);
	}

	public static DeviceType customType(short type, int material){
		DeviceType deviceType = DEVICE_TYPE_CUSTOM;
		deviceType.setCustomType(type, material);
		return deviceType;
	}

	public void setCustomType(short type){
		setCustomType(type, 0);
	}

	/**
	 * Only DEVICE_TYPE_CUSTOM changes; on any other constant the call does nothing.
	 */
	public void setCustomType(short type, int material){
		if(this == DEVICE_TYPE_CUSTOM){
			this.deviceType = type;
			this.material = material;
		}
	}


	public void setMaterial(int material){
		this.material = material;
	}

	public int getMaterial(){
		return material;
	}
}
