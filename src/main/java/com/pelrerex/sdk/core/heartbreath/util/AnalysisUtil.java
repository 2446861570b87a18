/*
 * Turns a stored sleep record (a Summary plus its per-record Detail arrays) into an Analysis by
 * running the native reston algorithm once and copying its outputs. analysData passes the start
 * time, time zone offset, sex, record count and the four detail arrays to the native call. It then
 * maps each output field onto the Analysis, builds the list of score deductions, and derives the
 * report flag and the fall-asleep and wake timestamps. Last, it splits the per-record status
 * values into four event arrays using the bit flags in SleepConfig. No state is kept between
 * calls; every result flows from the arguments through the one native result.
 */
package com.pelrerex.sdk.core.heartbreath.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis.ScoreDeduction;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalysisUtil {

	/**
	 * Returns null when either input is null; otherwise returns a new Analysis. Several fields are
	 * written twice: average heart and breath rate, duration, wake and out-of-bed time are first
	 * set from the Md* outputs and later overwritten from the hrate_mean, brate_mean and min_of_*
	 * outputs. Anything read between those two points sees the Md* values.
	 */
	public static Analysis analysData(Summary summary, Detail detail, int sex, DeviceType deviceType) {

		if (summary == null || detail == null) {
			return null;
		}

		int upSleepTime = summary.getStartTime();
		int tzSecond = TimeUtil.getTimeZoneSecond();
		int length = summary.getRecordCount();
		byte[] hourAryBreath = ByteUtil.int2ByteArray(detail.getBreathRate());
		byte[] hourAryHeart = ByteUtil.int2ByteArray(detail.getHeartRate());
		byte[] hourAryWake = ByteUtil.int2ByteArray(detail.getStatus());
		byte[] hourAryHourNoBody = ByteUtil.int2ByteArray(detail.getStatusValue());

		// The 60 passed after sex is the record interval in seconds (timeStep); the four
		// detail arrays go in as bytes, matching the native reston signature.
		RestonAlgorithmOut out = AlgorithmUtils.reston(upSleepTime, tzSecond, sex, 60, length, hourAryBreath, hourAryHeart, hourAryWake,
				hourAryHourNoBody, (byte) deviceType.getType());
		Analysis analysis = new Analysis();

		StringBuilder verSb = new StringBuilder();
		// The version string is major.minor.minor_2, so outputs 3, 1 and 2 give "3.1.2".
		verSb.append(out.major).append(".").append(out.minor).append(".").append(out.minor_2);

		analysis.setAlgorithmVer(verSb.toString());
		analysis.setBreathPauseTimes(out.MdBreathStopCnt);
		analysis.setBreathPauseAllTime(out.MdBreathStopAllTime);
		analysis.setFallAlseepAllTime(out.MdFallasleepTime);
		analysis.setAvgBreathRate(out.MdAverBreathRate);
		analysis.setAvgHeartRate(out.MdAverHeartRate);
		analysis.setBodyMovementTimes(out.MdBodyMoveCnt);
		analysis.setHeartBeatRateSlowAllTime(out.MdHeartRateLowAllTime);
		analysis.setBreathRateSlowAllTime(out.MdBreathRateLowAllTime);
		analysis.setDeepSleepAllTime(out.MdDeepAllTime);
		analysis.setDuration(out.mdSleepAllTime);
		analysis.setHeartBeatPauseTimes(out.MdHeartStopCnt);
		analysis.setHeartBeatPauseAllTime(out.MdHeartStopAllTime);

		analysis.setLightSleepAllTime(out.MdLightAllTime);
		analysis.setMaxBreathRate(out.MdBreathRateMax);
		analysis.setMaxHeartBeatRate(out.MdHeartRateMax);
		analysis.setDeepSleepPerc(out.MdDeepSleepPerc);
		analysis.setLightSleepPerc(out.MdLightSleepPerc);
		analysis.setInSleepPerc(out.MdRemSleepPerc);
		analysis.setWakeSleepPerc(out.MdWakeSleepPerc);
		analysis.setWakeAndLeaveBedBeforeAllTime(out.MdWakeUpTime);
		analysis.setMinBreathRate(out.MdBreathRateMin);
		analysis.setMinHeartBeatRate(out.MdHeartRateMin);
		analysis.setLeaveBedTimes(out.MdLeaveBedCnt);
		analysis.setOutOfBedDuration(out.MdLeaveBedAllTime);
		analysis.setInSleepAllTime(out.MdRemAllTime);
		analysis.setSleepScore(out.sleepScore);
		analysis.setHeartBeatRateFastAllTime(out.MdHeartRateHigthAllTime);
		analysis.setBreathRateFastAllTime(out.MdBreathRateHigthAllTime);
		analysis.setTrunOverTimes(out.MdTurnOverCnt);
		analysis.setWake(out.MdWakeAllTime);
		analysis.setWakeTimes(out.MdWakeAllTimes);
		// Holds one ScoreDeduction per positive decrease scale. Types 0 to 14 are appended in
		// ascending order, so the final array is ordered by type and is empty when no scale is
		// above zero.
		List<ScoreDeduction> list = new ArrayList<Analysis.ScoreDeduction>();
		analysis.setMd_body_move_decrease_scale(out.md_body_move_decrease_scale);
		// Each scale is stored on the analysis first and then read back through its getter, so the
		// test and the deduction's score both use the stored value.
		if (analysis.getMd_body_move_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(0);
			sd.setScore(analysis.getMd_body_move_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_leave_bed_decrease_scale(out.md_leave_bed_decrease_scale);
		if (analysis.getMd_leave_bed_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(1);
			sd.setScore(analysis.getMd_leave_bed_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_wake_cnt_decrease_scale(out.md_wake_cnt_decrease_scale);
		if (analysis.getMd_wake_cnt_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(2);
			sd.setScore(analysis.getMd_wake_cnt_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_start_time_decrease_scale(out.md_start_time_decrease_scale);
		if (analysis.getMd_start_time_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(3);
			sd.setScore(analysis.getMd_start_time_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_fall_asleep_time_decrease_scale(out.md_fall_asleep_time_decrease_scale);
		if (analysis.getMd_fall_asleep_time_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(4);
			sd.setScore(analysis.getMd_fall_asleep_time_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_perc_deep_decrease_scale(out.md_perc_deep_decrease_scale);
		if (analysis.getMd_perc_deep_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(5);
			sd.setScore(analysis.getMd_perc_deep_decrease_scale());
			list.add(sd);
		}
		// The native result has a single sleep-time scale. It goes to the increase field with type
		// 6 when md_is_sleep_time_long is 1, or to the decrease field with type 7 when it is 0.
		// Any other value sets neither field and adds no deduction.
		if (out.md_is_sleep_time_long == 1) {
			analysis.setMd_sleep_time_increase_scale(out.md_sleep_time_decrease_scale);
			if (analysis.getMd_sleep_time_increase_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(6);
				sd.setScore(analysis.getMd_sleep_time_increase_scale());
				list.add(sd);
			}
		} else if (out.md_is_sleep_time_long == 0) {
			analysis.setMd_sleep_time_decrease_scale(out.md_sleep_time_decrease_scale);
			if (analysis.getMd_sleep_time_decrease_scale() > 0) {
				ScoreDeduction sd = new ScoreDeduction();
				sd.setType(7);
				sd.setScore(analysis.getMd_sleep_time_decrease_scale());
				list.add(sd);
			}
		}
		analysis.setMd_breath_stop_decrease_scale(out.md_breath_stop_decrease_scale);
		if (analysis.getMd_breath_stop_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(8);
			sd.setScore(analysis.getMd_breath_stop_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_stop_decrease_scale(out.md_heart_stop_decrease_scale);
		if (analysis.getMd_heart_stop_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(9);
			sd.setScore(analysis.getMd_heart_stop_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_low_decrease_scale(out.md_heart_low_decrease_scale);
		if (analysis.getMd_heart_low_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(10);
			sd.setScore(analysis.getMd_heart_low_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_heart_high_decrease_scale(out.md_heart_high_decrease_scale);
		if (analysis.getMd_heart_high_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(11);
			sd.setScore(analysis.getMd_heart_high_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_breath_low_decrease_scale(out.md_breath_low_decrease_scale);
		if (analysis.getMd_breath_low_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(12);
			sd.setScore(analysis.getMd_breath_low_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_breath_high_decrease_scale(out.md_breath_high_decrease_scale);
		if (analysis.getMd_breath_high_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(13);
			sd.setScore(analysis.getMd_breath_high_decrease_scale());
			list.add(sd);
		}
		analysis.setMd_perc_effective_sleep_decrease_scale(out.md_perc_effective_sleep_decrease_scale);
		if (analysis.getMd_perc_effective_sleep_decrease_scale() > 0) {
			ScoreDeduction sd = new ScoreDeduction();
			sd.setType(14);
			sd.setScore(analysis.getMd_perc_effective_sleep_decrease_scale());
			list.add(sd);
		}

		// The array is sized to the list, so toArray fills it in place rather than allocating
		// another.
		ScoreDeduction[] scoreDeductionArray = new ScoreDeduction[list.size()];
		list.toArray(scoreDeductionArray);

		analysis.setScoreDeductionAry(scoreDeductionArray);

		// A record shorter than SleepConfig.LESS_REPORT_MIN (180) gives reportFlag 2 instead of 1.
		if (length >= SleepConfig.LESS_REPORT_MIN) {
			analysis.setReportFlag(1);// 完整睡眠
		} else {
			analysis.setReportFlag(2);// 简单睡眠
		}

		// This must run before duration is overwritten with min_of_asleep further down. The
		// fall-asleep time and the duration are each multiplied by 60 and added on from the start
		// time: start 1000, fall-asleep 15 and duration 420 give 1000 + 900 = 1900 and 1900 +
		// 25200 = 27100.
		int fallSleepTimeStamp = upSleepTime + analysis.getFallAlseepAllTime() * 60;
		int wakeupTimeStamp = fallSleepTimeStamp + analysis.getDuration() * 60;

		analysis.setFallsleepTimeStamp(fallSleepTimeStamp);
		analysis.setWakeupTimeStamp(wakeupTimeStamp);

		// 睡眠曲线
		analysis.setSleepCurveArray(out.SleepCycle_plot);
		// 睡眠曲线上面的状态值
		analysis.setSleepCurveStatusArray(out.SleepFlag_array);

		// These overwrite the values set earlier from the Md* outputs; the wake timestamp above
		// keeps the earlier duration.
		analysis.setAvgHeartRate(out.hrate_mean);
		analysis.setAvgBreathRate(out.brate_mean);
		analysis.setDuration(out.min_of_asleep);
		analysis.setWake(out.min_of_awake);
		analysis.setOutOfBedDuration(out.min_of_offbed);
		analysis.setDiscTime(out.min_of_disc);
		analysis.setScaArray(out.SleepStages);

		// This is the same record count as length. The four event arrays get one slot per record
		// and stay all zero unless filled below.
		int len = summary.getRecordCount();

		int[] breathStatusAry = new int[len];
		int[] heartStatusAry = new int[len];
		int[] leaveBedStatusAry = new int[len];
		int[] turnOverStatusAry = new int[len];

		int slen = analysis.getSleepCurveStatusArray() == null ? 0 : analysis.getSleepCurveStatusArray().length;
		// Filling happens only when the status curve has exactly one flag per record; a null or
		// differently sized curve leaves all four arrays zero. Detail's status values are read at
		// the same index i, so they need at least len entries.
		if (slen == len) {
			for (int i = 0; i < len; i++) {
				// The else-if chain puts each record into at most one array, checked in the order
				// breath pause, heart pause, leave bed, turn over. For example, flag 0x18 (0x08 |
				// 0x10) lands only in the breath array. The leave-bed branch also needs a positive
				// status value, and the turn-over test needs both bits of 0x06 set.
				if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewBreathPause) == SleepConfig.NewBreathPause) {
					breathStatusAry[i] = detail.getStatusValue()[i];
				} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewHeartPause) == SleepConfig.NewHeartPause) {
					heartStatusAry[i] = detail.getStatusValue()[i];
				} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewLeaveBed) == SleepConfig.NewLeaveBed
						&& detail.getStatusValue()[i] > 0) {
					leaveBedStatusAry[i] = detail.getStatusValue()[i];
				} else if ((analysis.getSleepCurveStatusArray()[i] & SleepConfig.NewTurnOver) == SleepConfig.NewTurnOver) {
					turnOverStatusAry[i] = detail.getStatusValue()[i];
				}
			}
		}

		analysis.setBreathRateStatusAry(breathStatusAry);
		analysis.setHeartRateStatusAry(heartStatusAry);
		analysis.setLeftBedStatusAry(leaveBedStatusAry);
		analysis.setTurnOverStatusAry(turnOverStatusAry);

		return analysis;
	}

}
