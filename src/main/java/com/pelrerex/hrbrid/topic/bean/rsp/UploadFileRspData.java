package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * The upload server reply, parsed from its JSON; status 0 means ok.
 */
public class UploadFileRspData extends ResponseData {

    /**
     * 0 means ok, unlike NetworkDataRspData, where 2xx means ok.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
