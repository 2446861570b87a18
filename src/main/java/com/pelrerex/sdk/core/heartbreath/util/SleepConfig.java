/*
 * Shared constants for the heart and breath sleep analysis: the record-count threshold for a full
 * report, bit masks tested against sleep-curve status flags, rate and temperature limits, and
 * numeric codes for sleep stages. AnalysisUtil reads LESS_REPORT_MIN and the New* masks for breath
 * pause, heart pause, leave bed and turn over.
 */
package com.pelrerex.sdk.core.heartbreath.util;

public class SleepConfig {

	/**
	 * Minimum record count for a full report.
	 */
	public static final int LESS_REPORT_MIN = 180;
	public static final int SLEEP_POINT = 0x01;
	public static final int MAX_MONITOR_TIME = 16 * 60;

	// 睡眠曲线状态值的标志位
	public static final short NewSleepInPoint = 0x01;
	public static final short NewWakeUpPoint = 0x02;
	public static final short NewLeaveBed = 0x04;
	/**
	 * Unlike the single-bit masks around it, 0x06 combines the 0x02 and 0x04 bits. A (flag &
	 * NewTurnOver) == NewTurnOver test therefore matches only when both bits are set.
	 */
	public static final short NewTurnOver = 0x06;
	public static final short NewBreathPause = 0x08;
	public static final short NewHeartPause = 0x10;
	public static final short BreathAndHeartInvoid = 255;

	public static final byte BreathLowValueBoy = 10;
	public static final byte BreathHightValueBoy = 20;
	public static final byte BreathLowValueGirl = 12;
	public static final byte BreathHightValueGirl = 20;

	public static final byte HeartLowValue = 60;
	public static final byte HeartHighValue = 100;
	public static final byte ReportHeartHightValue = 100;
	public static final byte ReportHeartLowValue = 50;
	public static final byte ETempLowValue = 16;
	public static final byte ETempHighValue = 26;
	public static final float ETempInvoid = 32700;
	public static final byte SleepDiff = 6;
	public static final byte FallASleepTimeHigh = 30; // 入睡时间
	public static final byte WakeUpTimesHigh = 2; // 中途醒来次数
	public static final byte LeaveBedTimesHigh = 2; // 中途离床次数

	public static final int LIGHTSleep = 1;// 浅睡
	public static final int REMSleep = 2;// 快速动眼
	public static final int DeepSleep = 3;// 深睡
	public static final int WAKE = 0;
	public static final int AWAKE_POINT = 2;


}
