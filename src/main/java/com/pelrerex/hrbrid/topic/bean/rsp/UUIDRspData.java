/*
 * Response payload carrying one UUID string, stored and returned unchanged.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

public class UUIDRspData extends ResponseData {
    private String UUID;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
