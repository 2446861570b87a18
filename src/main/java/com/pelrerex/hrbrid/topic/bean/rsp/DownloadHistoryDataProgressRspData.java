/*
 * Reports one step of a history download for a device: a status, the total count, the index
 * reached and the reports fetched. Each report is a HistoryDataRspItem holding a start time, a
 * finish mode and a two-dimensional array of raw values. Unlike AnalysisReportRspData, the items
 * here carry raw short rows and not analysed HistoryData.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Payload of post/data/history/progress: the reports downloaded so far; index is the last one done.
 */
public class DownloadHistoryDataProgressRspData extends ResponseData {

    /**
     * A short that is 0 when never set, so an absent status reads the same as 0.
     */
    private short status;
    private short deviceType;
    private String deviceName;
    private int total;
    private int index;
    private HistoryDataRspItem[] datas;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public HistoryDataRspItem[] getDatas() {
        return datas;
    }

    public void setDatas(HistoryDataRspItem[] datas) {
        this.datas = datas;
    }

    public static class HistoryDataRspItem {

        private int startTime;
        private byte finishMode;
        /**
         * An array of rows; Java 2D arrays are arrays of arrays, so rows may differ in length and
         * each row must be indexed by its own length.
         */
        private short[][] data;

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

        public short[][] getData() {
            return data;
        }

        public void setData(short[][] data) {
            this.data = data;
        }
    }
}
