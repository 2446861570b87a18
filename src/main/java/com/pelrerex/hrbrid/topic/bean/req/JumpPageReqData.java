/*
 * Data holder for a navigation request. type is a single byte, and besides url it carries router
 * and query strings for the target.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * 页面跳转. type 2 opens the url in an external browser.
 */
public class JumpPageReqData extends RequestData {

	private byte type;
	private String url;
	private String router;
	private String query;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRouter() {
		return router;
	}

	public void setRouter(String router) {
		this.router = router;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
