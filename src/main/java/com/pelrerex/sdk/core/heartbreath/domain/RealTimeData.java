/*
 * Carries one real-time push; only sleepFlag and wakeFlag have getters, while the rates and status
 * are set but not read back through this class.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A real-time push: rates, sleep status and the fell-asleep / woke-up flags.
 */
public class RealTimeData extends BaseBean {
	/**
	 * The rates are shorts and status is a byte, while statusValue and the flags are ints; the
	 * setters take these exact types.
	 */
	private short breathRate;
	private short heartRate;
	private byte status;
	private int statusValue;
	private int sleepFlag;
	private int wakeFlag;

	public void setBreathRate(short breathRate) {
		this.breathRate = breathRate;
	}

	public void setHeartRate(short heartRate) {
		this.heartRate = heartRate;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}

	public int getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public int getWakeFlag() {
		return wakeFlag;
	}

	public void setWakeFlag(int wakeFlag) {
		this.wakeFlag = wakeFlag;
	}
}
