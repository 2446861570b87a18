/*
 * Holds the outcome of analysing one sleep session exactly as its producer sets it: the class
 * computes nothing and checks nothing, so sleepScore, the md_ values and the arrays are stored as
 * passed. It travels with Summary and Detail inside HistoryData. Most fields have only a setter;
 * getters exist just for algorithmVer, duration, fallAlseepAllTime, reportFlag, the fifteen md_
 * values and sleepCurveStatusArray. As a BaseBean it is Serializable, and so is the nested
 * ScoreDeduction, which lets an instance with scoreDeductionAry set be serialized whole.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Sleep analysis of one session, times in minutes unless named a time stamp (UTC seconds).
 */
public class Analysis extends BaseBean {
	/**
	 * A free string with no format check; Summary keeps its own arithmeticVer, and nothing here
	 * keeps the two in step.
	 */
	private String algorithmVer;
	/**
	 * Kept as given and never parsed; year and month are separate fields and are not derived from
	 * it, so a producer has to set all three to agree.
	 */
	private String date;
	/**
	 * year is a short and month a byte, matching their setter types, so an int value needs an
	 * explicit cast before it is set.
	 */
	private short year;
	private byte month;
	private int duration;
	/**
	 * The property is spelled fallAlseepAllTime in the field, the getter and the setter alike;
	 * anything that maps values by name must use that exact spelling.
	 */
	private int fallAlseepAllTime;
	/**
	 * Summary has a reportFlag of its own; the two are set separately, and nothing in either class
	 * copies one into the other.
	 */
	private int reportFlag;
	private int breathPauseTimes;
	private int breathPauseAllTime;
	private int avgBreathRate;
	private int avgHeartRate;
	private int bodyMovementTimes;
	private int heartBeatRateSlowAllTime;
	private int breathRateSlowAllTime;
	private int deepSleepAllTime;
	private int heartBeatPauseTimes;
	private int heartBeatPauseAllTime;
	private int lightSleepAllTime;
	private int maxBreathRate;
	private int maxHeartBeatRate;
	/**
	 * The four Perc values are whole ints stored as given; the class does not check their range or
	 * that they sum to any total.
	 */
	private int deepSleepPerc;
	private int lightSleepPerc;
	private int inSleepPerc;
	private int wakeSleepPerc;
	private int wakeAndLeaveBedBeforeAllTime;
	private int minBreathRate;
	private int minHeartBeatRate;
	private int leaveBedTimes;
	private int outOfBedDuration;
	private int inSleepAllTime;
	/**
	 * Stored as set and never recomputed from the md_ values or from scoreDeductionAry, so a
	 * producer that changes one has to keep the others consistent itself.
	 */
	private int sleepScore;
	private int heartBeatRateFastAllTime;
	private int breathRateFastAllTime;
	/**
	 * The field reads trunOverTimes while the array below reads turnOverStatusAry; a lookup by
	 * name must use each spelling as it stands.
	 */
	private int trunOverTimes;
	private int wake;
	private int wakeTimes;
	/**
	 * The two time stamps are int seconds, unlike the minute counts above; their setters take any
	 * value and do not check that wakeupTimeStamp is later than fallsleepTimeStamp.
	 */
	private int fallsleepTimeStamp;
	private int wakeupTimeStamp;
	private int discTime;
	/**
	 * The fifteen md_ values use snake_case names, and their accessors keep that form after get or
	 * set, as in getMd_body_move_decrease_scale; unlike most other fields, each of them can be
	 * read back.
	 */
	private int md_body_move_decrease_scale;
	private int md_leave_bed_decrease_scale;
	private int md_wake_cnt_decrease_scale;
	private int md_start_time_decrease_scale;
	private int md_fall_asleep_time_decrease_scale;
	private int md_perc_deep_decrease_scale;
	private int md_sleep_time_increase_scale;
	private int md_sleep_time_decrease_scale;
	private int md_breath_stop_decrease_scale;
	private int md_heart_stop_decrease_scale;
	private int md_heart_low_decrease_scale;
	private int md_heart_high_decrease_scale;
	private int md_breath_low_decrease_scale;
	private int md_breath_high_decrease_scale;
	private int md_perc_effective_sleep_decrease_scale;
	/**
	 * Holds ScoreDeduction beans; it stays null until setScoreDeductionAry is called, and its
	 * order and length are whatever the producer gave.
	 */
	private ScoreDeduction[] scoreDeductionAry;
	/**
	 * The only float array in the class; sleepCurveStatusArray and the status arrays below hold
	 * ints.
	 */
	private float[] sleepCurveArray;
	private int[] sleepCurveStatusArray;
	private int[] scaArray;
	/**
	 * None of these arrays carries a separate length, and nothing here checks that their sizes
	 * match each other or the session's record count.
	 */
	private int[] breathRateStatusAry;
	private int[] heartRateStatusAry;
	private int[] leftBedStatusAry;
	private int[] turnOverStatusAry;

	public String getAlgorithmVer() {
		return algorithmVer;
	}

	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setYear(short year) {
		this.year = year;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

	public int getReportFlag() {
		return reportFlag;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setBreathPauseTimes(int breathPauseTimes) {
		this.breathPauseTimes = breathPauseTimes;
	}

	public void setBreathPauseAllTime(int breathPauseAllTime) {
		this.breathPauseAllTime = breathPauseAllTime;
	}

	public void setAvgBreathRate(int avgBreathRate) {
		this.avgBreathRate = avgBreathRate;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public void setBodyMovementTimes(int bodyMovementTimes) {
		this.bodyMovementTimes = bodyMovementTimes;
	}

	public void setHeartBeatRateSlowAllTime(int heartBeatRateSlowAllTime) {
		this.heartBeatRateSlowAllTime = heartBeatRateSlowAllTime;
	}

	public void setBreathRateSlowAllTime(int breathRateSlowAllTime) {
		this.breathRateSlowAllTime = breathRateSlowAllTime;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	public void setHeartBeatPauseTimes(int heartBeatPauseTimes) {
		this.heartBeatPauseTimes = heartBeatPauseTimes;
	}

	public void setHeartBeatPauseAllTime(int heartBeatPauseAllTime) {
		this.heartBeatPauseAllTime = heartBeatPauseAllTime;
	}

	public void setLightSleepAllTime(int lightSleepAllTime) {
		this.lightSleepAllTime = lightSleepAllTime;
	}

	public void setMaxBreathRate(int maxBreathRate) {
		this.maxBreathRate = maxBreathRate;
	}

	public void setMaxHeartBeatRate(int maxHeartBeatRate) {
		this.maxHeartBeatRate = maxHeartBeatRate;
	}

	public void setDeepSleepPerc(int deepSleepPerc) {
		this.deepSleepPerc = deepSleepPerc;
	}

	public void setLightSleepPerc(int lightSleepPerc) {
		this.lightSleepPerc = lightSleepPerc;
	}

	public void setInSleepPerc(int inSleepPerc) {
		this.inSleepPerc = inSleepPerc;
	}

	public void setWakeSleepPerc(int wakeSleepPerc) {
		this.wakeSleepPerc = wakeSleepPerc;
	}

	public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
		this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
	}

	public void setMinBreathRate(int minBreathRate) {
		this.minBreathRate = minBreathRate;
	}

	public void setMinHeartBeatRate(int minHeartBeatRate) {
		this.minHeartBeatRate = minHeartBeatRate;
	}

	public void setLeaveBedTimes(int leaveBedTimes) {
		this.leaveBedTimes = leaveBedTimes;
	}

	public void setOutOfBedDuration(int outOfBedDuration) {
		this.outOfBedDuration = outOfBedDuration;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public void setHeartBeatRateFastAllTime(int heartBeatRateFastAllTime) {
		this.heartBeatRateFastAllTime = heartBeatRateFastAllTime;
	}

	public void setBreathRateFastAllTime(int breathRateFastAllTime) {
		this.breathRateFastAllTime = breathRateFastAllTime;
	}

	public void setTrunOverTimes(int trunOverTimes) {
		this.trunOverTimes = trunOverTimes;
	}

	public void setWake(int wake) {
		this.wake = wake;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

	public void setFallsleepTimeStamp(int fallsleepTimeStamp) {
		this.fallsleepTimeStamp = fallsleepTimeStamp;
	}

	public void setWakeupTimeStamp(int wakeupTimeStamp) {
		this.wakeupTimeStamp = wakeupTimeStamp;
	}

	public void setDiscTime(int discTime) {
		this.discTime = discTime;
	}

	public int getMd_body_move_decrease_scale() {
		return md_body_move_decrease_scale;
	}

	public void setMd_body_move_decrease_scale(int md_body_move_decrease_scale) {
		this.md_body_move_decrease_scale = md_body_move_decrease_scale;
	}

	public int getMd_leave_bed_decrease_scale() {
		return md_leave_bed_decrease_scale;
	}

	public void setMd_leave_bed_decrease_scale(int md_leave_bed_decrease_scale) {
		this.md_leave_bed_decrease_scale = md_leave_bed_decrease_scale;
	}

	public int getMd_wake_cnt_decrease_scale() {
		return md_wake_cnt_decrease_scale;
	}

	public void setMd_wake_cnt_decrease_scale(int md_wake_cnt_decrease_scale) {
		this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
	}

	public int getMd_start_time_decrease_scale() {
		return md_start_time_decrease_scale;
	}

	public void setMd_start_time_decrease_scale(int md_start_time_decrease_scale) {
		this.md_start_time_decrease_scale = md_start_time_decrease_scale;
	}

	public int getMd_fall_asleep_time_decrease_scale() {
		return md_fall_asleep_time_decrease_scale;
	}

	public void setMd_fall_asleep_time_decrease_scale(int md_fall_asleep_time_decrease_scale) {
		this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
	}

	public int getMd_perc_deep_decrease_scale() {
		return md_perc_deep_decrease_scale;
	}

	public void setMd_perc_deep_decrease_scale(int md_perc_deep_decrease_scale) {
		this.md_perc_deep_decrease_scale = md_perc_deep_decrease_scale;
	}

	public int getMd_sleep_time_increase_scale() {
		return md_sleep_time_increase_scale;
	}

	public void setMd_sleep_time_increase_scale(int md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}

	public int getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}

	public void setMd_sleep_time_decrease_scale(int md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
	}

	public int getMd_breath_stop_decrease_scale() {
		return md_breath_stop_decrease_scale;
	}

	public void setMd_breath_stop_decrease_scale(int md_breath_stop_decrease_scale) {
		this.md_breath_stop_decrease_scale = md_breath_stop_decrease_scale;
	}

	public int getMd_heart_stop_decrease_scale() {
		return md_heart_stop_decrease_scale;
	}

	public void setMd_heart_stop_decrease_scale(int md_heart_stop_decrease_scale) {
		this.md_heart_stop_decrease_scale = md_heart_stop_decrease_scale;
	}

	public int getMd_heart_low_decrease_scale() {
		return md_heart_low_decrease_scale;
	}

	public void setMd_heart_low_decrease_scale(int md_heart_low_decrease_scale) {
		this.md_heart_low_decrease_scale = md_heart_low_decrease_scale;
	}

	public int getMd_heart_high_decrease_scale() {
		return md_heart_high_decrease_scale;
	}

	public void setMd_heart_high_decrease_scale(int md_heart_high_decrease_scale) {
		this.md_heart_high_decrease_scale = md_heart_high_decrease_scale;
	}

	public int getMd_breath_low_decrease_scale() {
		return md_breath_low_decrease_scale;
	}

	public void setMd_breath_low_decrease_scale(int md_breath_low_decrease_scale) {
		this.md_breath_low_decrease_scale = md_breath_low_decrease_scale;
	}

	public int getMd_breath_high_decrease_scale() {
		return md_breath_high_decrease_scale;
	}

	public void setMd_breath_high_decrease_scale(int md_breath_high_decrease_scale) {
		this.md_breath_high_decrease_scale = md_breath_high_decrease_scale;
	}

	public int getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}

	public void setMd_perc_effective_sleep_decrease_scale(int md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later writes to that array show
	 * through this object; every array setter in the class works the same way.
	 */
	public void setScoreDeductionAry(ScoreDeduction[] scoreDeductionAry) {
		this.scoreDeductionAry = scoreDeductionAry;
	}

	public void setSleepCurveArray(float[] sleepCurveArray) {
		this.sleepCurveArray = sleepCurveArray;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this Analysis too;
	 * it returns null if the array was never set.
	 */
	public int[] getSleepCurveStatusArray() {
		return sleepCurveStatusArray;
	}

	public void setSleepCurveStatusArray(int[] sleepCurveStatusArray) {
		this.sleepCurveStatusArray = sleepCurveStatusArray;
	}

	public void setScaArray(int[] scaArray) {
		this.scaArray = scaArray;
	}

	public void setBreathRateStatusAry(int[] breathRateStatusAry) {
		this.breathRateStatusAry = breathRateStatusAry;
	}

	public void setHeartRateStatusAry(int[] heartRateStatusAry) {
		this.heartRateStatusAry = heartRateStatusAry;
	}

	public void setLeftBedStatusAry(int[] leftBedStatusAry) {
		this.leftBedStatusAry = leftBedStatusAry;
	}

	public void setTurnOverStatusAry(int[] turnOverStatusAry) {
		this.turnOverStatusAry = turnOverStatusAry;
	}

	/**
	 * One item taken off the sleep score: type 0 to 14 in the order AnalysisUtil lists them, and the points.
	 */
	public static class ScoreDeduction extends BaseBean {
		/**
		 * Stored as given; nothing checks that it lies in the 0 to 14 range, and setType accepts
		 * any int.
		 */
		private int type;
		/**
		 * The points are an int set by the producer; neither class sums them or subtracts them
		 * from sleepScore.
		 */
		private int score;

		public void setType(int type) {
			this.type = type;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}
}
