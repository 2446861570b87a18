/*
 * Calls hidden BluetoothDevice pairing methods through reflection, looking each one up by name and
 * invoking it on the given device; the helpers share no state.
 */
package com.pelrerex.h5framework.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothUtil {
	private static final String TAG = "BluetoothUtil";

	/**
	 * 与设备配对
	 */
	public static boolean createBond(BluetoothDevice btDev) throws Exception {
		// getMethod finds public methods, inherited ones included; if the method is absent,
		// NoSuchMethodException reaches the caller.
		Method createBondMethod = btDev.getClass().getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDev);
		return returnValue.booleanValue();
	}
	
	/**
	 * 确认配对
	 */
	public static void setPairingConfirmation(Class<?> clazz
			, BluetoothDevice device, boolean isConfirm) throws Exception {
		// getDeclaredMethod searches only clazz itself, so pass the class that declares the
		// method, such as BluetoothDevice.class.
		Method setPairingConfirmation = clazz.getDeclaredMethod("setPairingConfirmation"
				, boolean.class);
		// The Boolean result is dropped, so a failure shows only as a thrown exception.
		Boolean returnValue = (Boolean) setPairingConfirmation.invoke(device,isConfirm);
	}

	/**
	 * 设定配对中的pin码，失败时只打印异常，总是返回true
	 */
	public static boolean setPin(Class<? extends BluetoothDevice> clazz
			, BluetoothDevice device, String pin) throws Exception {
		try {
			// A null pin makes getBytes throw, and that exception is caught and printed below like
			// a failed lookup.
			Method setPinMethod = clazz.getDeclaredMethod("setPin", byte[].class);
			Boolean returnValue = (Boolean) setPinMethod.invoke(device,
					new Object[] { pin.getBytes("UTF-8") });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 取消用户输入
	public static boolean cancelPairingUserInput(Class clazz
			, BluetoothDevice device) throws Exception {
		Method cancelMethod = clazz.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelMethod.invoke(device);
		return returnValue.booleanValue();
	}
}
