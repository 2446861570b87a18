/*
 * Receives connection state changes together with the manager they came from.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

public interface IConnectionStateCallback {

	void onStateChanged(IDeviceManager manager, CONNECTION_STATE state);
}
