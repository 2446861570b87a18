/*
 * Reports an upgrade's status and progress as two ints, both 0 until set.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload of post/device/upgrade/progress.
 */
public class ProgressRspData extends ResponseData {

    private int status;
    /**
     * No range is checked here, so any int is stored as given.
     */
    private int progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
