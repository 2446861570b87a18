/*
 * Holds a message that a device sent without being asked: the device's type and name, the message
 * type and its data.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload of post/ble/postByDevice: a message the device sent by itself.
 */
public class DevicePostData extends ResponseData {

    private short deviceType;
    private String deviceName;
    private short messageType;
    /**
     * The same short-array form that DeviceOperRspData calls payload; null when never set.
     */
    private short[] data;

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public short getMessageType() {
        return messageType;
    }

    public void setMessageType(short messageType) {
        this.messageType = messageType;
    }

    public short[] getData() {
        return data;
    }

    public void setData(short[] data) {
        this.data = data;
    }
}
