/*
 * Describes one file upload: the target url, where the file lies (a path type plus a path), extra
 * headers, parameters and the file's MIME type.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.Map;

/**
 * Request payload of network/updateFile and network/uploadLog; contentType is the MIME type of the
 * file.
 */
public class UploadFileReqData extends RequestData {

	private String url;
	private int filePathType;
	private String filePath;
	/**
	 * Declared as Map, unlike the HashMap in NetworkDataReqData, so any Map implementation can be
	 * set.
	 */
	private Map<String, String> header;
	private Object param;
	/**
	 * A String here, while NetworkDataReqData uses a byte code for its field of the same name.
	 */
	private String contentType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFilePathType() {
		return filePathType;
	}

	public void setFilePathType(int filePathType) {
		this.filePathType = filePathType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
