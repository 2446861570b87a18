/*
 * Answers an analysis request for one device. It holds the device's name and type, and an array
 * with one item per analysed report. Each item pairs that report's start time with its
 * HistoryData. Items carry no device fields of their own and share those of the outer object.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;

/**
 * Response payload of data/history/analysisHistoryReport: one analysed report per requested report.
 */
public class AnalysisReportRspData extends ResponseData {

    private String deviceName;
    private short deviceType;
    /**
     * Null when never set; the getter and setter pass the same array, so changes to it show
     * through.
     */
    private AnalysisReportRspItem[] datas;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public AnalysisReportRspItem[] getDatas() {
        return datas;
    }

    public void setDatas(AnalysisReportRspItem[] datas) {
        this.datas = datas;
    }

    public static class AnalysisReportRspItem {

        private int startTime;
        private HistoryData data;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public HistoryData getData() {
            return data;
        }

        public void setData(HistoryData data) {
            this.data = data;
        }
    }
}
