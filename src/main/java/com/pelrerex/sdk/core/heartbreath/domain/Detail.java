/*
 * Holds the per-record series of one session as int arrays kept by reference as set. breathRate,
 * heartRate, status and statusValue can be read back, while temp and humidity can only be set.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Per-record values of a session, one entry per record.
 */
public class Detail extends BaseBean {
	/**
	 * Nothing here checks that the arrays have the same length or that they match Summary's
	 * recordCount.
	 */
	private int[] breathRate;
	private int[] heartRate;
	private int[] status;
	private int[] statusValue;
	private int[] temp;
	private int[] humidity;

	public int[] getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(int[] breathRate) {
		this.breathRate = breathRate;
	}

	public int[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}

	public int[] getStatus() {
		return status;
	}

	public void setStatus(int[] status) {
		this.status = status;
	}

	public int[] getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int[] statusValue) {
		this.statusValue = statusValue;
	}

	public void setTemp(int[] temp) {
		this.temp = temp;
	}

	public void setHumidity(int[] humidity) {
		this.humidity = humidity;
	}
}
