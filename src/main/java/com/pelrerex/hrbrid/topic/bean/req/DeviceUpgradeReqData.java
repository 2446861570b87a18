/*
 * Unlike DeviceOperReqData, datas is two-dimensional: one byte array per frame, all sharing the
 * same frame type and message type.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of device/upgrade: the firmware frames, sent one after another.
 */
public class DeviceUpgradeReqData extends RequestData {

	private byte frameType;
	private byte messageType;
	private byte[][] datas;

	public byte getFrameType() {
		return frameType;
	}

	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public byte[][] getDatas() {
		return datas;
	}

	public void setDatas(byte[][] datas) {
		this.datas = datas;
	}
}
