package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload that names a device: its type, its BLE name and the protocol it speaks.
 */
public class BaseDeviceReqData extends RequestData {

	private short deviceType;
	private String deviceName;
	/**
	 * A byte, so protocol codes range from -128 to 127.
	 */
	private byte protocolType;

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public byte getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(byte protocolType) {
		this.protocolType = protocolType;
	}
}
