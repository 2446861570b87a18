package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Battery of the device: charging state and percent.
 */
public class BatteryBean extends BaseBean {
	private byte chargingState;
	/**
	 * As a byte, a percent from 0 to 100 fits.
	 */
	private byte quantity;

	public void setChargingState(byte chargingState) {
		this.chargingState = chargingState;
	}

	public void setQuantity(byte quantity) {
		this.quantity = quantity;
	}
}
