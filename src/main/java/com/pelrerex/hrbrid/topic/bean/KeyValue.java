package com.pelrerex.hrbrid.topic.bean;

/**
 * One key/value pair of the H5 data store (data/put, data/get, data/cache).
 */
public class KeyValue {

	private String key;
	/**
	 * Always stored as a string.
	 */
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
