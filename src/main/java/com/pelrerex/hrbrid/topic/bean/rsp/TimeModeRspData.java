/*
 * Response payload carrying a single byte time mode, stored unchanged.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

public class TimeModeRspData extends ResponseData {
    private byte mode;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
