/*
 * Carries an array of KeyValue entries; the setter stores the reference it is given, which may be
 * null.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.topic.bean.KeyValue;

public class SaveDataReqData extends RequestData{

	private KeyValue[] data;

	public KeyValue[] getData() {
		return data;
	}

	public void setData(KeyValue[] data) {
		this.data = data;
	}
	
}
