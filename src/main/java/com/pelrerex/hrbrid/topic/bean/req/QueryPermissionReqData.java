/*
 * Holds only the permission type to query; it is 0 when never set.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of imageRes/permission.
 */
public class QueryPermissionReqData extends RequestData {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
