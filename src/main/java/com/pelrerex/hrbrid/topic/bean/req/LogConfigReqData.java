/*
 * Wraps a single level string behind accessors named getLevels and setLevels.
 */
package com.pelrerex.hrbrid.topic.bean.req;

public class LogConfigReqData extends RequestData {
	
	private String level;

	public String getLevels() {
		return level;
	}
	public void setLevels(String level) {
		this.level = level;
	}
 
}
