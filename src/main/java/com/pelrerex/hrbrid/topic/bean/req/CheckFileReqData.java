/*
 * Data holder whose list holds one DataBean per file to look for. Each entry names a file by a
 * root path type and a path, with an id attached to the entry.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Request payload of file/exist: the files to look for.
 */
public class CheckFileReqData extends RequestData {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private int id;
		private int rootPathType;
		private String filePath;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getRootPathType() {
			return rootPathType;
		}

		public void setRootPathType(int rootPathType) {
			this.rootPathType = rootPathType;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}
}
