package com.medica.xiangshui.jni;

import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;

/**
 * Stand-in for the native sleep algorithm library (JNI, no .so or JVM build available). It keeps the
 * calls and computes its outputs from its inputs with simple rules: filterParse splits the sensor samples
 * into a slow (breath) and a fast (heart) wave; reston counts, averages and stages the records of a night.
 * It is not the vendor's algorithm; sex and device type do not change its results.
 */
public class AlgorithmUtils {

	private static boolean primed;
	private static float baseline, breath;

	public static void filterInit() {
		primed = false;
	}

	public static void filterEnd() {
		primed = false;
	}

	/**
	 * 4 floats per sample: [0] breath wave, [1] heart wave, [2] baseline, [3] sample minus baseline.
	 */
	public static synchronized float[] filterParse(int[] samples, int unused) {
		float[] out = new float[samples.length * 4];
		for (int i = 0; i < samples.length; i++) {
			if (!primed) {
				baseline = samples[i];
				breath = 0;
				primed = true;
			}
			baseline += (samples[i] - baseline) * 0.01f;
			float ac = samples[i] - baseline;
			breath += (ac - breath) * 0.1f;
			out[i * 4] = breath;
			out[i * 4 + 1] = ac - breath;
			out[i * 4 + 2] = baseline;
			out[i * 4 + 3] = ac;
		}
		return out;
	}

	// status codes of a record (SleepStatusType)
	private static final int B_STOP = 2, H_STOP = 3, BODYMOVE = 4, LEAVE = 5, TURN_OVER = 6, BODYMOVE_TEMP = 7, INVALID = -1;

	/**
	 * Analyses one night of records, each timeStep seconds long, starting at startTime (UTC seconds).
	 */
	public static RestonAlgorithmOut reston(int startTime, int tzSecond, int sex, int timeStep, int length, byte[] breathRate,
			byte[] heartRate, byte[] status, byte[] statusValue, byte deviceType) {
		RestonAlgorithmOut out = new RestonAlgorithmOut();
		out.minor_2 = 1;
		int n = Math.min(length, status.length);
		boolean[] quiet = new boolean[n];
		int bSum = 0, hSum = 0, bCnt = 0, hCnt = 0;
		out.MdBreathRateMin = out.MdHeartRateMin = 255;
		int bLow = 0, bHigh = 0, hLow = 0, hHigh = 0, disc = 0;
		out.SleepFlag_array = new int[n];
		for (int i = 0; i < n; i++) {
			int st = status[i], b = breathRate[i] & 0xff, h = heartRate[i] & 0xff, v = statusValue[i] & 0xff;
			if (st == B_STOP) {
				out.MdBreathStopCnt++;
				out.MdBreathStopAllTime += v;
				out.SleepFlag_array[i] |= 0x08;
			} else if (st == H_STOP) {
				out.MdHeartStopCnt++;
				out.MdHeartStopAllTime += v;
				out.SleepFlag_array[i] |= 0x10;
			} else if (st == BODYMOVE || st == BODYMOVE_TEMP) {
				out.MdBodyMoveCnt++;
			} else if (st == TURN_OVER) {
				out.MdTurnOverCnt++;
				out.SleepFlag_array[i] |= 0x06;
			} else if (st == LEAVE) {
				out.MdLeaveBedAllTime++;
				out.SleepFlag_array[i] |= 0x04;
				if (i == 0 || status[i - 1] != LEAVE) {
					out.MdLeaveBedCnt++;
				}
			}
			if (st == INVALID) {
				disc++;
			}
			if (st == LEAVE || st == INVALID) {
				continue;
			}
			quiet[i] = st != BODYMOVE && st != BODYMOVE_TEMP && st != TURN_OVER;
			if (b > 0) {
				bSum += b;
				bCnt++;
				out.MdBreathRateMax = Math.max(out.MdBreathRateMax, b);
				out.MdBreathRateMin = Math.min(out.MdBreathRateMin, b);
				bLow += b < 10 ? 1 : 0;
				bHigh += b > 20 ? 1 : 0;
			}
			if (h > 0) {
				hSum += h;
				hCnt++;
				out.MdHeartRateMax = Math.max(out.MdHeartRateMax, h);
				out.MdHeartRateMin = Math.min(out.MdHeartRateMin, h);
				hLow += h < 50 ? 1 : 0;
				hHigh += h > 100 ? 1 : 0;
			}
		}
		out.MdBreathRateMin = bCnt == 0 ? 0 : out.MdBreathRateMin;
		out.MdHeartRateMin = hCnt == 0 ? 0 : out.MdHeartRateMin;
		out.MdAverBreathRate = out.brate_mean = bCnt == 0 ? 0 : Math.round((float) bSum / bCnt);
		out.MdAverHeartRate = out.hrate_mean = hCnt == 0 ? 0 : Math.round((float) hSum / hCnt);

		// asleep from the first to the end of the last run of 10 quiet minutes
		int q = Math.max(1, 600 / timeStep);
		int onset = n, end = n;
		for (int i = 0, run = 0; i < n; i++) {
			run = quiet[i] ? run + 1 : 0;
			if (run == q) {
				if (onset == n) {
					onset = i - q + 1;
				}
				end = i + 1;
			} else if (run > q) {
				end = i + 1;
			}
		}
		out.SleepStages = new int[n];
		out.SleepCycle_plot = new float[n];
		int deep = 0, light = 0, rem = 0, wake = 0;
		for (int i = onset; i < end; i++) {
			int h = heartRate[i] & 0xff;
			int stage = !quiet[i] ? 0 : h > 0 && h <= out.hrate_mean - 4 ? 3 : h >= out.hrate_mean + 4 ? 2 : 1;
			out.SleepStages[i] = stage;
			out.SleepCycle_plot[i] = stage == 0 ? 0 : stage == 2 ? 1 : stage == 1 ? 2 : 3;
			deep += stage == 3 ? 1 : 0;
			light += stage == 1 ? 1 : 0;
			rem += stage == 2 ? 1 : 0;
			if (stage == 0) {
				wake++;
				out.MdWakeAllTimes += out.SleepStages[i - 1] != 0 ? 1 : 0;
			}
		}
		if (onset < n) {
			out.SleepFlag_array[onset] |= 0x01;
			out.SleepFlag_array[end - 1] |= 0x02;
		}

		int period = end - onset;
		out.MdFallasleepTime = toMin(Math.min(onset, n), timeStep);
		out.MdWakeUpTime = toMin(n - end, timeStep);
		out.mdSleepAllTime = toMin(period, timeStep);
		out.MdDeepAllTime = toMin(deep, timeStep);
		out.MdLightAllTime = toMin(light, timeStep);
		out.MdRemAllTime = toMin(rem, timeStep);
		out.MdWakeAllTime = out.min_of_awake = toMin(wake, timeStep);
		out.min_of_asleep = toMin(deep + light + rem, timeStep);
		out.MdLeaveBedAllTime = out.min_of_offbed = toMin(out.MdLeaveBedAllTime, timeStep);
		out.min_of_disc = toMin(disc, timeStep);
		out.MdBreathRateLowAllTime = toMin(bLow, timeStep);
		out.MdBreathRateHigthAllTime = toMin(bHigh, timeStep);
		out.MdHeartRateLowAllTime = toMin(hLow, timeStep);
		out.MdHeartRateHigthAllTime = toMin(hHigh, timeStep);
		out.MdDeepSleepPerc = perc(deep, period);
		out.MdLightSleepPerc = perc(light, period);
		out.MdRemSleepPerc = perc(rem, period);
		out.MdWakeSleepPerc = perc(wake, period);

		out.md_body_move_decrease_scale = Math.min(10, out.MdBodyMoveCnt / 10);
		out.md_leave_bed_decrease_scale = Math.min(10, Math.max(0, out.MdLeaveBedCnt - 2) * 3);
		out.md_wake_cnt_decrease_scale = Math.min(10, Math.max(0, out.MdWakeAllTimes - 2) * 3);
		// minutes past 23:00 local time at falling asleep (before noon counts as after midnight)
		int minuteOfDay = (int) (((startTime + (long) tzSecond + (long) Math.min(onset, n) * timeStep) % 86400 + 86400) % 86400 / 60);
		int late = minuteOfDay < 720 ? minuteOfDay + 60 : Math.max(0, minuteOfDay - 23 * 60);
		out.md_start_time_decrease_scale = Math.min(10, late / 30);
		out.md_fall_asleep_time_decrease_scale = Math.min(10, Math.max(0, out.MdFallasleepTime - 30) / 5);
		out.md_perc_deep_decrease_scale = Math.max(0, 20 - out.MdDeepSleepPerc) / 2;
		out.md_is_sleep_time_long = out.min_of_asleep > 600 ? 1 : 0;
		out.md_sleep_time_decrease_scale = Math.min(15, Math.max(0, out.md_is_sleep_time_long == 1 ? out.min_of_asleep - 600 : 420 - out.min_of_asleep) / 30);
		out.md_breath_stop_decrease_scale = Math.min(10, out.MdBreathStopCnt * 2);
		out.md_heart_stop_decrease_scale = Math.min(10, out.MdHeartStopCnt * 2);
		out.md_heart_low_decrease_scale = Math.min(5, out.MdHeartRateLowAllTime / 30);
		out.md_heart_high_decrease_scale = Math.min(5, out.MdHeartRateHigthAllTime / 30);
		out.md_breath_low_decrease_scale = Math.min(5, out.MdBreathRateLowAllTime / 30);
		out.md_breath_high_decrease_scale = Math.min(5, out.MdBreathRateHigthAllTime / 30);
		out.md_perc_effective_sleep_decrease_scale = Math.max(0, 85 - perc(deep + light + rem, period)) / 2;
		out.sleepScore = Math.max(0, 100 - out.md_body_move_decrease_scale - out.md_leave_bed_decrease_scale
				- out.md_wake_cnt_decrease_scale - out.md_start_time_decrease_scale - out.md_fall_asleep_time_decrease_scale
				- out.md_perc_deep_decrease_scale - out.md_sleep_time_decrease_scale - out.md_breath_stop_decrease_scale
				- out.md_heart_stop_decrease_scale - out.md_heart_low_decrease_scale - out.md_heart_high_decrease_scale
				- out.md_breath_low_decrease_scale - out.md_breath_high_decrease_scale - out.md_perc_effective_sleep_decrease_scale);
		return out;
	}

	private static int toMin(int records, int timeStep) {
		return records * timeStep / 60;
	}

	private static int perc(int part, int whole) {
		return whole <= 0 ? 0 : Math.round(part * 100f / whole);
	}
}
