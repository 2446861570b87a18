/*
 * Holds the message type and the payload of a device reply.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload of ble/sendMsg: the device reply.
 */
public class DeviceOperRspData extends ResponseData {

    private short messageType;
    /**
     * A short array, so each element can hold values up to 32767; null when never set.
     */
    private short[] payload;

    public short getMessageType() {
        return messageType;
    }

    public void setMessageType(short messageType) {
        this.messageType = messageType;
    }

    public short[] getPayload() {
        return payload;
    }

    public void setPayload(short[] payload) {
        this.payload = payload;
    }
}
