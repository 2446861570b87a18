package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Result of a device login: its id and hardware version (e.g. "A3").
 */
public class LoginBean extends BaseBean {
	/**
	 * Both stay null until set; neither has a getter.
	 */
	private String deviceId;
	private String hardwareVersion;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
}
