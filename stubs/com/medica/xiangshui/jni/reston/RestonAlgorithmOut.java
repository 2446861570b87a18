package com.medica.xiangshui.jni.reston;

/**
 * Stand-in for the output record of the native reston sleep algorithm (libalgorithm, not available as a
 * JVM library); filled by the stand-in AlgorithmUtils.reston. Times are minutes, except the pause times
 * (seconds, the sum of the records' status values).
 */
public class RestonAlgorithmOut {
	public int major, minor, minor_2;

	public int MdBreathStopCnt, MdBreathStopAllTime, MdHeartStopCnt, MdHeartStopAllTime;
	public int MdFallasleepTime, MdWakeUpTime, mdSleepAllTime;
	public int MdAverBreathRate, MdAverHeartRate, MdBreathRateMax, MdHeartRateMax, MdBreathRateMin, MdHeartRateMin;
	public int MdBreathRateLowAllTime, MdBreathRateHigthAllTime, MdHeartRateLowAllTime, MdHeartRateHigthAllTime;
	public int MdBodyMoveCnt, MdTurnOverCnt, MdLeaveBedCnt, MdLeaveBedAllTime;
	public int MdDeepAllTime, MdLightAllTime, MdRemAllTime, MdWakeAllTime, MdWakeAllTimes;
	public int MdDeepSleepPerc, MdLightSleepPerc, MdRemSleepPerc, MdWakeSleepPerc;
	public int sleepScore;

	public int md_body_move_decrease_scale, md_leave_bed_decrease_scale, md_wake_cnt_decrease_scale,
			md_start_time_decrease_scale, md_fall_asleep_time_decrease_scale, md_perc_deep_decrease_scale,
			md_sleep_time_decrease_scale, md_breath_stop_decrease_scale, md_heart_stop_decrease_scale,
			md_heart_low_decrease_scale, md_heart_high_decrease_scale, md_breath_low_decrease_scale,
			md_breath_high_decrease_scale, md_perc_effective_sleep_decrease_scale;
	/** 1: md_sleep_time_decrease_scale is for sleeping too long; 0: for too short. */
	public int md_is_sleep_time_long;

	/** Per record: sleep depth (0 wake, 1 REM, 2 light, 3 deep). */
	public float[] SleepCycle_plot;
	/** Per record: SleepConfig flags (0x01 fell asleep, 0x02 woke up, 0x04 left bed, 0x06 turn over, 0x08 breath pause, 0x10 heart pause). */
	public int[] SleepFlag_array;
	/** Per record: stage (0 wake, 1 light, 2 REM, 3 deep). */
	public int[] SleepStages;

	public int hrate_mean, brate_mean;
	public int min_of_asleep, min_of_awake, min_of_offbed, min_of_disc;
}
