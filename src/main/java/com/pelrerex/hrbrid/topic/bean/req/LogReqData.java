package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of data/log: one H5 log line with its level and module.
 */
public class LogReqData extends RequestData {

	/**
	 * The log text itself; level and module are plain labels and are not checked here.
	 */
	private String data;
	private String level;
	private String module;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
