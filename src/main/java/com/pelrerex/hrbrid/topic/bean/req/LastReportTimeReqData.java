/*
 * Holds the single user id whose newest report time is asked for, plus the timeout inherited from
 * RequestData.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of data/history/lastDataTime.
 */
public class LastReportTimeReqData extends RequestData {

	private int userID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
