/*
 * Pairs a short status with a byte enable flag; the one-argument constructor sets only the status
 * and leaves enable at 0.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload carrying a status and an enable flag.
 */
public class StatusRspData extends ResponseData {

    private short status;
    private byte enable;

    /**
     * Needed alongside the one-argument constructor so the class can still be made without
     * arguments.
     */
    public StatusRspData() {
    }

    public StatusRspData(short status) {
        this.status = status;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }
}
