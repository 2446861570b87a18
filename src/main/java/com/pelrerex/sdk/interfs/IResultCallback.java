package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * Result of one operation.
 */
public interface IResultCallback<T> {

	/**
	 * The status in cd separates success from failure; BleManager.sendDevice lists the codes.
	 */
	void onResultCallback(CallbackData<T> cd);
}
