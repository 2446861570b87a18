/*
 * Holds the user id for the push alias, kept as a String unlike the int userID payloads.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of push/setAlias.
 */
public class SetJpushAlias extends RequestData {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
