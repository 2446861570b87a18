/*
 * Carries an array of SleepReport objects; the accessors store and return that same array
 * reference without copying it.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.common.bean.SleepReport;

public class SaveReportReqData extends RequestData {

	private SleepReport[] data;
	
	public SleepReport[] getData() {
		return data;
	}
	public void setData(SleepReport[] data) {
		this.data = data;
	}
	
}
