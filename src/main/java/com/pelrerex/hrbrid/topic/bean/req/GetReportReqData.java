package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of data/history/getAnalysisReport: a user and a range of start times.
 */
public class GetReportReqData extends RequestData {

	private int userID;
	private int startTime;
	private int endTime;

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

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
