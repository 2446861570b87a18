package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.topic.bean.BasePacket;

/**
 * Common base of the request payloads; timeout is in seconds.
 */
public abstract class RequestData extends BasePacket {

	/**
	 * In seconds, and shared by every request payload.
	 */
	private int timeout;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
