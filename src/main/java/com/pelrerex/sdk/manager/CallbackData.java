/*
 * Carries one outcome to registered callbacks: a status, the id of the operation it answers,
 * message and notify types, a typed result, an optional short array and a frame type. It also
 * holds the two counters from which the manager interfaces draw their ids.
 */
package com.pelrerex.sdk.manager;

public class CallbackData<T> {

	/**
	 * Starts at -3, so an object whose status was never set reports isSuccess as false; only 0
	 * counts as success.
	 */
	private short status = -3;//状态码
	private short callbackType; //回调类型，一般就是IDeviceManager、IMonitorManager中定义的METHOD_XXX常量
	private short msgType;
	private short notifyType;
	private T result;//回调的具体结果
	private short[] data;
	private byte frameType = -1;//操作码

	public boolean isSuccess(){
		return status == 0;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public byte getFrameType() {
		return frameType;
	}

	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public T getResult() {
		return result;
	}
	
	public short getCallbackType() {
		return callbackType;
	}

	public void setCallbackType(short callbackType) {
		this.callbackType = callbackType;
	}
	
	public short getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(short notifyType) {
		this.notifyType = notifyType;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public short[] getData() {
		return data;
	}

	public void setData(short[] data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "CallbackData{ " +
				"status=" + status +
				", type=" + callbackType +
				", result=" + result +
				'}';
	}

	/**
	 * This is not final, and every METHOD_ constant in IDeviceManager increments it while that
	 * interface initializes.
	 */
	public static short TYPE_DEVICE_ID = 1000;//16进制表示为     0x03E8

	public static short TYPE_MONITOR_ID = 2000;//16进制表示为    0x07D0
}
