package com.pelrerex.sdk;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;

import java.util.concurrent.LinkedBlockingQueue;

/** Test helper: a device manager's callback (registCallBack) that keeps the states and results it hears, in order. */
public class Heard implements IBaseCallback {
	/**
	 * Blocking queues let a test poll with a timeout while the SDK adds from its own threads.
	 */
	public final LinkedBlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<CONNECTION_STATE>();
	public final LinkedBlockingQueue<CallbackData> results = new LinkedBlockingQueue<CallbackData>();

	@Override
	public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
		// Every state is kept, repeats included, in arrival order.
		states.add(state);
	}

	@Override
	public void onResultCallback(CallbackData cd) {
		results.add(cd);
	}
}
