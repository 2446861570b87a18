/*
 * Reports an upload's progress as one int, stored as given and 0 until set.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload of post/network/progress/uploadFile.
 */
public class UploadFileProgressRspData extends ResponseData {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
