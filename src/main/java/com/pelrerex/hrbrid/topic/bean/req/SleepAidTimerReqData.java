package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of assist/startTiming: time in seconds; smart 1 also stops when the user falls
 * asleep.
 */
public class SleepAidTimerReqData extends RequestData {

	/**
	 * Length of the timer in seconds, so 30 minutes is sent as 1800.
	 */
	private int time;
	private int smart;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getSmart() {
		return smart;
	}

	public void setSmart(int smart) {
		this.smart = smart;
	}
}
