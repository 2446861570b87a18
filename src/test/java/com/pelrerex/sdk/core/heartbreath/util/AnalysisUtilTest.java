package com.pelrerex.sdk.core.heartbreath.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;

import org.junit.Test;

public class AnalysisUtilTest {

	@Test
	public void nightOfRecordsGivesItsAnalysis() {
		// 8 hours of one-minute records: 20 restless minutes, 3 breath pauses of 12 s, 10 minutes out of bed
		int n = 480, start = 1700000000;
		int[] breath = new int[n], heart = new int[n], status = new int[n], value = new int[n];
		for (int i = 0; i < n; i++) {
			breath[i] = 16;
			heart[i] = 56 + (i % 3) * 4;
			status[i] = i < 20 ? SleepStatusType.SLEEP_BODYMOVE : SleepStatusType.SLEEP_OK;
		}
		for (int i : new int[] { 100, 200, 300 }) {
			status[i] = SleepStatusType.SLEEP_B_STOP;
			value[i] = 12;
		}
		for (int i = 240; i < 250; i++) {
			status[i] = SleepStatusType.SLEEP_LEAVE;
			value[i] = 1;
			breath[i] = heart[i] = 0;
		}
		Summary summary = new Summary();
		summary.setStartTime(start);
		summary.setRecordCount(n);
		Detail detail = new Detail();
		detail.setBreathRate(breath);
		detail.setHeartRate(heart);
		detail.setStatus(status);
		detail.setStatusValue(value);

		Analysis analysis = AnalysisUtil.analysData(summary, detail, 1, DeviceType.DEVICE_TYPE_Z2);

		JsonObject json = new Gson().toJsonTree(analysis).getAsJsonObject();
		assertEquals(1, analysis.getReportFlag());
		assertEquals(3, json.get("breathPauseTimes").getAsInt());
		assertEquals(1, json.get("leaveBedTimes").getAsInt());
		assertEquals(10, json.get("outOfBedDuration").getAsInt());
		assertEquals(16, json.get("avgBreathRate").getAsInt());
		assertEquals(60, json.get("avgHeartRate").getAsInt());
		assertEquals(20, analysis.getFallAlseepAllTime());
		assertEquals(start + 20 * 60, json.get("fallsleepTimeStamp").getAsInt());
		int[] breathStatus = new Gson().fromJson(json.get("breathRateStatusAry"), int[].class);
		int[] leftBed = new Gson().fromJson(json.get("leftBedStatusAry"), int[].class);
		for (int i = 0; i < n; i++) {
			assertEquals(status[i] == SleepStatusType.SLEEP_B_STOP ? 12 : 0, breathStatus[i]);
			assertEquals(status[i] == SleepStatusType.SLEEP_LEAVE ? 1 : 0, leftBed[i]);
		}
		assertTrue(json.get("scoreDeductionAry").toString().contains("{\"type\":8,"));
	}
}
