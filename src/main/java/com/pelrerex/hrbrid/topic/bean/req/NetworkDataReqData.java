/*
 * Describes one HTTP request for the native side to make: the target url, the method, how the body
 * is encoded, the parameters and any extra headers.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.HashMap;

/**
 * Request payload of network/data. contentType: 0 json, 1 form.
 */
public class NetworkDataReqData extends RequestData {

	private String url;
	private String method;
	/**
	 * A byte, so the codes in the class comment fit; it holds 0 (JSON) when never set.
	 */
	private byte contentType;
	private Object param;
	/**
	 * Null when no headers were given, so check before iterating.
	 */
	private HashMap<String, String> header;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public byte getContentType() {
		return contentType;
	}

	public void setContentType(byte contentType) {
		this.contentType = contentType;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public HashMap<String, String> getHeader() {
		return header;
	}

	public void setHeader(HashMap<String, String> header) {
		this.header = header;
	}
}
