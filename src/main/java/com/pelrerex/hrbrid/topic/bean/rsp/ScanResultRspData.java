/*
 * Reports one scan event: what happened, the device name and a timestamp.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload posted while scanning. type: 0 a device was found, 1 the scan stopped.
 */
public class ScanResultRspData extends ResponseData {

    /**
     * A byte that is 0 when unset, and 0 reads as a found device.
     */
    private byte type;
    private String deviceName;
    /**
     * A long, unlike the int timestamps and start times in the other payloads.
     */
    private long timestamp;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
