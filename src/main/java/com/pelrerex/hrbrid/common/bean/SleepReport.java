/*
 * Data holder whose data field is a Gson JsonElement, so a report's JSON tree of any shape can be
 * stored and serialised again without a matching Java class. The other fields are plain numbers:
 * user id, device type, start time and duration.
 */
package com.pelrerex.hrbrid.common.bean;

import com.google.gson.JsonElement;

/**
 * One saved sleep report; data is the report JSON as the page sent it.
 */
public class SleepReport {

    private int userID;
    private short deviceType;
    private int startTime;
    private int duration;
    private JsonElement data;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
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

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
