/*
 * Declares the connection-level operations a device manager offers: connecting by device id,
 * optionally with a type, and disconnecting; version and info queries; raw command exchange;
 * callback registration; and connection state. It also allocates the ids that tag callbacks from
 * these operations, taking them in sequence from the shared counter in CallbackData.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;

public interface IDeviceManager {

	/**
	 * 手动连接设备
	 * @param deviceId 设备号
	 * @param timeout 超时时间
	 * 
	 */
	void connectDevice(String deviceId, int timeout);

	
	/**
	 * 手动连接设备
	 * @param deviceId 设备号
	 * @param deviceType 设备类型
	 * @param timeout 超时时间
	 * 
	 */
	void connectDevice(String deviceId, DeviceType deviceType, int timeout);

	/**
	 * 断开连接
	 */
	void disconnect();

	/**
	 * 获取设备版本号
	 * @param timeout
	 */
	void getDeviceVersion(int timeout);
	

	/**
	 * 获取设备信息
	 * @param timeout
	 */
	void getDeviceInfo(int timeout);
	

	/**
	 * 设备操作
	 * @param command
	 * @param deviceCommand
	 * @param data
	 * @param timeout
	 * @param callback
	 */
	void deviceOper(byte command, byte deviceCommand, byte[] data, int timeout, IResultCallback callback);


	/**
	 * Takes the same command inputs as the overload above but no callback, and hands the outcome
	 * back as the returned CallbackData.
	 */
	CallbackData deviceOper(byte command, byte deviceCommand, byte[] data, int timeout);


	void registCallBack(IBaseCallback callback);

	void unRegistCallBack(IBaseCallback callback);

	void release();

	CONNECTION_STATE getConnectionState();

	boolean isConnected();

	/**
	 * Each constant takes the counter's current value and then advances it, in declaration order,
	 * when this interface is initialized. Starting from 1000, METHOD_CONNECT is 1000, METHOD_LOGIN
	 * is 1001 and METHOD_RESTORE_FACTORY_SETTING is 1011, which leaves the counter at 1012.
	 */
	public final static short METHOD_CONNECT = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_LOGIN = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_DEVICE_VERSION_GET = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_DEVICE_INFO_GET = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_UPGRADE = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_UPGRADE_SUMMARY = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_UPGRADE_DETAIL = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_SYNC_TIME = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_DEVICE_OPER = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_BIRTHDAY_SET = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_BIRTHDAY_GET = CallbackData.TYPE_DEVICE_ID++;
	public final static short METHOD_RESTORE_FACTORY_SETTING = CallbackData.TYPE_DEVICE_ID++;

}
