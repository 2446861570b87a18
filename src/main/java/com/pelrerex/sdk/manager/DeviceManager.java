/*
 * Base for device managers: it holds connection state, address, device type and a list of
 * soft-referenced callbacks, and fans results and state changes out to those callbacks. Subclasses
 * call dataCallback with each result and callbackState on each connection change. Those two
 * methods and registration all synchronize on the manager, so the list never changes mid-delivery.
 * Static helpers check device codes against model-specific patterns.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public abstract class DeviceManager implements IDeviceManager {
	/**
	 * Two managers of the same concrete class compare equal and hash alike through this value,
	 * whatever their address or state.
	 */
	protected String TAG = this.getClass().getSimpleName();
	/**
	 * The value is 3000, which fits in a short.
	 */
	protected final static short CALLBACK_TIMEOUT = 3 * 1000;
	protected final static byte MAX_RETRY_COUNT = 6;
	/**
	 * Because this is static, one cached pool is shared by every manager instance.
	 */
	public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool();

	/**
	 * Soft references let a callback be reclaimed when memory is low. registCallBack and
	 * dataCallback drop cleared entries as they meet them, while callbackState only skips them.
	 */
	protected final ArrayList<SoftReference<IBaseCallback>> mCallbacks = new ArrayList<>();

	protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;

	public ConnectType mConnectType = ConnectType.BLE;

	protected String address;

	protected DeviceType deviceType;

	@Override
	public CONNECTION_STATE getConnectionState() {
		return mConnectionState;
	}

	public String getAddress() {
		return address;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public boolean isConnected(){
		return getConnectionState() == CONNECTION_STATE.CONNECTED;
	}

	public boolean checkCallbackDataStatus(CallbackData data){
		return data != null && data.isSuccess();
	}

	@Override
	public synchronized void registCallBack(IBaseCallback callback) {
		if (callback == null) {
			return;
		}
		SoftReference<IBaseCallback> sr = new SoftReference<IBaseCallback>(callback);
		// Prunes cleared references and any entry already holding this same instance.
		// Re-registering therefore moves the callback to the end of the list instead of adding a
		// duplicate.
		for (Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator(); iterator.hasNext(); ) {
			SoftReference<IBaseCallback> softReference = iterator.next();
			if (softReference.get() == null) {
				iterator.remove();
			} else if (callback == softReference.get()) {
				iterator.remove();
			}
		}
		mCallbacks.add(sr);
	}

	@Override
	public synchronized void unRegistCallBack(IBaseCallback callback) {
		if (callback == null) {
			return;
		}
		for (Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator(); iterator.hasNext(); ) {
			SoftReference<IBaseCallback> softReference = iterator.next();
			// Matches by equals rather than by identity as registration does, and leaves cleared
			// entries in place.
			if (callback.equals(softReference.get())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Delivered on the caller's thread while the manager's lock is held, so a callback that blocks
	 * also blocks register, unregister and state updates. A callback may register or unregister
	 * one: the callbacks registered when delivery starts all get the result.
	 */
	public synchronized void dataCallback(CallbackData data) {
		if (mCallbacks.size() > 0) {
			for (Iterator<SoftReference<IBaseCallback>> iterator = new ArrayList<>(mCallbacks).iterator(); iterator.hasNext(); ) {
				SoftReference<IBaseCallback> softReference = iterator.next();
				IBaseCallback callback = softReference.get();
				if (callback == null) {
					// Removes from the live list, not from the copy being iterated, so the loop
					// raises no ConcurrentModificationException.
					mCallbacks.remove(softReference);
				} else {
					callback.onResultCallback(data);
				}
			}
		}
	}

	protected synchronized void callbackState(CONNECTION_STATE state) {
		CONNECTION_STATE lastState = mConnectionState;
		SdkLog.log(TAG + " callbackState state1:" + lastState + ",state2:" + state + ",size:" + mCallbacks.size());
		// The state is stored before any callback runs, so a callback that calls isConnected
		// already sees the new state. Callbacks are notified even when the state did not change.
		mConnectionState = state;
		if (mCallbacks.size() > 0) {
			for (SoftReference<IBaseCallback> ref : new ArrayList<>(mCallbacks)) {
				IBaseCallback callback = ref.get();
				if (callback != null)
					callback.onStateChanged(this, state);
			}
		}
	}

	public static boolean checkRestOnZ1(String deviceCode) {
		if (deviceCode == null)
			return false;
		// Requires Z1- followed by exactly ten letters or digits, 13 characters in all:
		// Z1-AB12CD34EF matches and Z1-AB12CD34E does not. The pattern is compiled anew on every
		// call.
		String patternStr = "^(Z1-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkRestOnZ2(String deviceCode) {
		if (deviceCode == null)
			return false;
		String patternStr = "^(Z2-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkRestOnZ400(String deviceCode) {
		if (deviceCode == null)
			return false;
		String patternStr = "^(Z4-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkRestOnZ400T(String deviceCode) {
		if (deviceCode == null)
			return false;
		// Unlike checkRestOnZ400, this accepts hyphens among the eleven characters after Z4, so
		// Z4-AB12CD34EF also passes here.
		String patternStr = "^(Z4)[-0-9a-zA-Z]{11}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkRestOn(String deviceCode) {
		if (deviceCode == null)
			return false;
		// Accepts any Z digit from 1 to 9, so every code that passes the Z1, Z2 or Z4- checks
		// passes here too.
		String patternStr = "^(Z[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkPillow(String deviceCode) {
		if (deviceCode == null)
			return false;
		String patternStr = "^(P)[-0-9a-zA-Z]{12}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkSleepDot(String deviceCode) {
		if (deviceCode == null)
			return false;
		String patternStr = "^(B[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkSleepDot502(String deviceCode) {
		if (deviceCode == null)
			return false;
		// A code such as B5-02AB12CD34 also satisfies checkSleepDot, because 02 plus eight
		// characters makes the ten characters that check needs after B5-.
		String patternStr = "^(B5-02)[0-9a-zA-Z]{8}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public static boolean checkSleepDot502T(String deviceCode) {
		if (deviceCode == null)
			return false;
		String patternStr = "^(B502T)[0-9a-zA-Z]{8}$";
		Pattern pattern = Pattern.compile(patternStr);
		return pattern.matcher(deviceCode).matches();
	}

	public enum ConnectType {
		BLE,
		TCP;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeviceManager that = (DeviceManager) o;

		return TAG != null ? TAG.equals(that.TAG) : that.TAG == null;
	}

	@Override
	public int hashCode() {
		return TAG != null ? TAG.hashCode() : 0;
	}

	@Override
	public String toString() {
		return TAG + " connS:" + getConnectionState() ;
	}

	public boolean isDeviceNull(Device device){
		if(device == null ){
			return true;
		}
		return false;
	}
}
