package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * A raw-data push: the sensor samples and the breath and heart waveforms filtered from them.
 */
public class OriginalData extends BaseBean {
	/**
	 * rawData holds the unfiltered integer samples, while the two waveforms are floats.
	 */
	private int[] rawData;
	private float[] breathRate;
	private float[] heartRate;

	public void setRawData(int[] rawData) {
		this.rawData = rawData;
	}

	public void setBreathRate(float[] breathRate) {
		this.breathRate = breathRate;
	}

	public void setHeartRate(float[] heartRate) {
		this.heartRate = heartRate;
	}
}
