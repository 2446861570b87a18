/*
 * Device request payload with a message type byte, a frame type byte and an array of
 * HistoryDataReqItem. Each item holds a jagged 2-D byte array with a start time and a finish mode
 * byte. The toString methods nest: the outer one uses Arrays.toString on the items, which calls
 * each item's toString, which formats its byte rows through datas2String.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.Arrays;

public class DownloadHistoryDataReqData  extends BaseDeviceReqData {

	private byte messageType;
	private byte frameType;
	private HistoryDataReqItem[] datas;
	public byte getMessageType() {
		return messageType;
	}
	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}
	public byte getFrameType() {
		return frameType;
	}
	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}
	public HistoryDataReqItem[] getDatas() {
		return datas;
	}
	public void setDatas(HistoryDataReqItem[] datas) {
		this.datas = datas;
	}

	/**
	 * Arrays.toString prints "null" for a null datas array and otherwise calls each item's
	 * toString.
	 */
	@Override
	public String toString() {
		return "DownloadHistoryDataReqData{" +
				"messageType=" + messageType +
				", frameType=" + frameType +
				", datas=" + Arrays.toString(datas) +
				'}';
	}

	public static class HistoryDataReqItem{
		/**
		 * Rows may differ in length because each inner byte array is independent.
		 */
		private byte[][] datas;
		private int startTime;
		private byte finishMode;
		public byte[][] getDatas() {
			return datas;
		}
		public void setDatas(byte[][] datas) {
			this.datas = datas;
		}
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

		@Override
		public String toString() {
			return "HistoryDataReqItem{" +
					"datas=[" + datas2String() +
					"], startTime=" + startTime +
					", finishMode=" + finishMode +
					'}';
		}

		/**
		 * Formats each row with Arrays.toString and puts commas only between rows. For example,
		 * {{1,2},{3}} gives "[1, 2],[3]", and toString wraps it as "datas=[[1, 2],[3]]".
		 */
		private String datas2String() {
			StringBuffer sBuffer = new StringBuffer();
			// A null outer array counts as zero rows, giving "datas=[]". The length is read once
			// before the loop, and a null inner row prints as "null".
			for (int i = 0,length = datas==null ? 0 : datas.length; i < length; i++) {
				sBuffer.append(Arrays.toString(datas[i]));
				if (i != length - 1){
					sBuffer.append(",");
				}
			}
			return sBuffer.toString();
		}

	}

}
