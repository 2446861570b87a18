/*
 * Data holder extending ResponseData, so a track can be used wherever a response payload is
 * expected. toString prints all three fields, for example Music{id=3, audioListID='a1', state=1}.
 */
package com.pelrerex.hrbrid.common.bean;

import com.pelrerex.hrbrid.topic.bean.rsp.ResponseData;

/**
 * The track the player holds. state is a MusicPlayerService.PlayState code.
 */
public class Music extends ResponseData {

    private int id;
    private String audioListID;
    private byte state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudioListID() {
        return audioListID;
    }

    public void setAudioListID(String audioListID) {
        this.audioListID = audioListID;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Music{" +
                "id=" + id +
                ", audioListID='" + audioListID + '\'' +
                ", state=" + state +
                '}';
    }
}
