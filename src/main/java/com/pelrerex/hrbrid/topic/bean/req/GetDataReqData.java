package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload holding the keys to read or delete (data/get, data/delete, data/getCache,
 * data/deleteCache).
 */
public class GetDataReqData extends RequestData {

	/**
	 * One key per entry.
	 */
	private String[] data;

	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}
}
