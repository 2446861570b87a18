/*
 * Plain data holder for one scheduled local notification. AppService uses id as both the delete
 * key and the notification id, title and message as the notification text, and timestamp for the
 * alarm time.
 */
package com.pelrerex.hrbrid.common.bean;

/**
 * One local push message, a row of tbPush; timestamp is in seconds.
 */
public class LocalMessage {

    private int id;
    private String title;
    private String message;
    private String action;
    private int timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
