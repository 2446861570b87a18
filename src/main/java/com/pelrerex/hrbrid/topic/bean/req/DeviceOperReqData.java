/*
 * Data holder whose three fields make up one frame: two one-byte type codes and the raw payload
 * bytes.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of ble/sendMsg: one frame to send to the device.
 */
public class DeviceOperReqData extends RequestData {

	private byte frameType;
	private byte messageType;
	private byte[] payload;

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

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
