package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;

/**
 * Listener registered on a device manager: connection state changes, and the results and device pushes
 * of every operation.
 */
public interface IBaseCallback {

	void onStateChanged(IDeviceManager manager, CONNECTION_STATE state);

	/**
	 * Takes a raw CallbackData because one listener gets the results of every operation type, so
	 * the result must be cast.
	 */
	void onResultCallback(CallbackData cd);
}
