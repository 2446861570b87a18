/*
 * Answers with the user id asked about, plus the start time and duration of that user's newest
 * report.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload of data/history/lastDataTime: the newest report of the user.
 */
public class LastReportTimeRspData extends ResponseData {

    private int userID;
    private int startTime;
    /**
     * Both times are ints and are 0 when never set.
     */
    private int duration;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
