package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Temperature and humidity around the device, as it reports them.
 */
public class EnvironmentData extends BaseBean {
	/**
	 * Signed bytes hold -128 to 127, so a temperature below zero can be stored.
	 */
	private byte temperature;
	private byte humidity;

	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	public void setHumidity(byte humidity) {
		this.humidity = humidity;
	}
}
