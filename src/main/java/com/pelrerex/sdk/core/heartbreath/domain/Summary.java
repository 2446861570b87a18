/*
 * Holds the header values of one recorded session as set by its producer; only startTime and
 * recordCount can be read back, and the rest can only be set.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Summary of a recorded session: start (UTC seconds), record count and how it stopped.
 */
public class Summary extends BaseBean {
	private String deviceId;
	/**
	 * Stored as given; timezone and timeStep are separate fields, and nothing here applies them to
	 * it.
	 */
	private int startTime;
	private int timezone;
	private int timeStep;
	private int recordCount;
	private byte stopMode;
	private short source;
	private short deviceType;
	/**
	 * reportFlag and arithmeticVer are independent of the matching fields in Analysis; nothing
	 * copies one into the other.
	 */
	private int reportFlag;
	private String arithmeticVer;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public void setTimeStep(int timeStep) {
		this.timeStep = timeStep;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public void setStopMode(byte stopMode) {
		this.stopMode = stopMode;
	}

	public void setSource(short source) {
		this.source = source;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setArithmeticVer(String arithmeticVer) {
		this.arithmeticVer = arithmeticVer;
	}
}
