/*
 * Response payload wrapping a list of SleepReport records; the getter returns the same list
 * reference that was set.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.common.bean.SleepReport;

import java.util.ArrayList;

public class GetReportRspData extends ResponseData {
    private ArrayList<SleepReport> data;

    public ArrayList<SleepReport> getData() {
        return data;
    }

    public void setData(ArrayList<SleepReport> data) {
        this.data = data;
    }
}
