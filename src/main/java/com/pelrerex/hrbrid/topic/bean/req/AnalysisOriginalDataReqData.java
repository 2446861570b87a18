/*
 * Request payload that carries an array of OriginalData entries. Each entry holds an int
 * originData, an int sleepStatus and a short deviceType, and all of them default to 0 when not
 * set. The array stays null until setDataList is called, and the accessors store and return that
 * same array reference.
 */
package com.pelrerex.hrbrid.topic.bean.req;

public class AnalysisOriginalDataReqData extends RequestData {

	public static class OriginalData {
		private int originData;
		private int sleepStatus;
		private short deviceType;


		public int getOriginData() {
			return originData;
		}

		public void setOriginData(int originData) {
			this.originData = originData;
		}

		public int getSleepStatus() {
			return sleepStatus;
		}

		public void setSleepStatus(int sleepStatus) {
			this.sleepStatus = sleepStatus;
		}

		public short getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(short deviceType) {
			this.deviceType = deviceType;
		}
	}

	private OriginalData[] dataList;

	public OriginalData[] getDataList() {
		return dataList;
	}

	public void setDataList(OriginalData[] dataList) {
		this.dataList = dataList;
	}
}
