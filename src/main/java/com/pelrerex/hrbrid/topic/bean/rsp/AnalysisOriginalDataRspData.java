/*
 * Holds the waveform samples of an analysis response. dataList carries one WaveformData per
 * sample, and each sample pairs a heartbeat value with a breath value as floats. The getter
 * returns the stored array itself.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

public class AnalysisOriginalDataRspData extends ResponseData {
    private WaveformData[] dataList;

    public WaveformData[] getDataList() {
        return dataList;
    }

    public void setDataList(WaveformData[] dataList) {
        this.dataList = dataList;
    }

    public static class WaveformData {
        private float heartbeat;
        private float breath;

        public float getHeartbeat() {
            return heartbeat;
        }

        public void setHeartbeat(float heartbeat) {
            this.heartbeat = heartbeat;
        }

        public float getBreath() {
            return breath;
        }

        public void setBreath(float breath) {
            this.breath = breath;
        }
    }
}
