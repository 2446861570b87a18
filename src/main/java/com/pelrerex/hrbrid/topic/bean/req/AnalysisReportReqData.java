/*
 * Nested request payload that inherits device type, name and protocol from BaseDeviceReqData. It
 * holds one AnalysisReportReqItem per report, and each item carries its own array of per-minute
 * DataBean samples.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of data/history/analysisHistoryReport: the downloaded reports to analyse.
 */
public class AnalysisReportReqData extends BaseDeviceReqData {

	private String deviceId;
	private int sex;
	private AnalysisReportReqItem[] data;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public AnalysisReportReqItem[] getData() {
		return data;
	}

	public void setData(AnalysisReportReqItem[] data) {
		this.data = data;
	}

	/**
	 * One report: its start time, how it finished, and one DataBean per minute.
	 */
	public static class AnalysisReportReqItem {

		private int startTime;
		private byte finishMode;
		private DataBean[] data;

		public int getStartTime() {
			return startTime;
		}

		public void setStartTime(int startTime) {
			this.startTime = startTime;
		}

		public byte getFinishMode() {
			return finishMode;
		}

		public void setFinishMode(byte finishMode) {
			this.finishMode = finishMode;
		}

		public DataBean[] getData() {
			return data;
		}

		public void setData(DataBean[] data) {
			this.data = data;
		}
	}

	/**
	 * Per-minute sample inside an AnalysisReportReqItem. Its four ints are carried as given, and
	 * nothing here checks their ranges.
	 */
	public static class DataBean {

		private int hr;
		private int br;
		private int status;
		private int statusValue;

		public int getHr() {
			return hr;
		}

		public void setHr(int hr) {
			this.hr = hr;
		}

		public int getBr() {
			return br;
		}

		public void setBr(int br) {
			this.br = br;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatusValue() {
			return statusValue;
		}

		public void setStatusValue(int statusValue) {
			this.statusValue = statusValue;
		}
	}
}
