package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload of other/checkAppVersion: 1 when a new app version exists.
 */
public class StatusNewVersionRspData extends ResponseData {

    private int status;

    /**
     * The only constructor, so every caller must give the status.
     */
    public StatusNewVersionRspData(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
