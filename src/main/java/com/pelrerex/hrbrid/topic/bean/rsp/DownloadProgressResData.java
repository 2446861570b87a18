/*
 * Reports the progress and status of one file download, keyed by an id.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload of post/file/download/progress. status: 0 ok, -3 failed.
 */
public class DownloadProgressResData extends ResponseData {

    private int id;
    private int progress;
    /**
     * An int, so the -3 failure code fits; 0 is also what an unset field holds, so a missing
     * status reads as ok.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
