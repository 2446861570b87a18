/*
 * Holds the title, text, action string and time of a local notification to add.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of push/addLocal; timestamp is in seconds.
 */
public class PushMessageReqData extends RequestData {

	private String title;
	private String message;
	private String action;
	/**
	 * An int of seconds, so it cannot exceed Integer.MAX_VALUE, and a millisecond value would not
	 * fit.
	 */
	private int timestamp;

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
