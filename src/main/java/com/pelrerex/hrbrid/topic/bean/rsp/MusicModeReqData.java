package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.bean.req.RequestData;

/**
 * Request payload of audioPlay/mode: 1 plays one track in a loop.
 */
public class MusicModeReqData extends RequestData {

    /**
     * An int here, while MusicPlayReqData carries mode as a String.
     */
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
