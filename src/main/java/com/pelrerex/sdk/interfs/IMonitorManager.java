/*
 * Declares the monitoring operations, each taking a timeout: login, battery query, starting and
 * stopping data collection, and opening or closing real-time and raw data streams. Several of them
 * also have a no-argument Syn variant that returns a boolean. The METHOD_ constants are the ids
 * for monitoring callbacks, drawn in sequence from CallbackData.TYPE_MONITOR_ID.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

public interface IMonitorManager {
	/**
	 * These are initialized in declaration order from the shared monitor counter. Starting at
	 * 2000, METHOD_AUTO_START_SET is 2000, METHOD_SLEEP_STATUS is 2002 and METHOD_CLOCK_GET is
	 * 2021, which leaves the counter at 2022. The values shift if the counter is changed before
	 * this interface is initialized.
	 */
	public final static short METHOD_AUTO_START_SET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_AUTO_START_GET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_SLEEP_STATUS = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_COLLECT_STATUS = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_COLLECT_START = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_COLLECT_STOP = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_REALTIME_DATA_OPEN = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_REALTIME_DATA_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_REALTIME_DATA = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_ELECTR_GET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_RAW_DATA_OPEN = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_RAW_DATA_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_RAW_DATA = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_WARNNING_LOW_ELECTR_CLOSE = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_SYNC_DATA = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_QUERY_SUMMARY = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_QUERY_DETAIL = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_ENVIRONMENT_DATA_GET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_ALARM_SET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_ALARM_GET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_CLOCK_SET = CallbackData.TYPE_MONITOR_ID++;
	public final static short METHOD_CLOCK_GET = CallbackData.TYPE_MONITOR_ID++;




	/**
	 * 登录
	 * @param userId 用户ID
	 * @param timeout 超时时间
	 * 
	 */
	void login(String userId, int timeout);
	

	

	
	/**
	 * 获取设备电量
	 * @param timeout
	 * 
	 */
	void electrGet(int timeout);
	
	/**
	 * 开始采集监测数据
	 * @param timeout
	 * 
	 */
	void collectStart(int timeout);
	/**
	 * Takes no timeout and returns a boolean instead of void; the other Syn methods below follow
	 * the same shape.
	 */
	boolean collectStartSyn();
	

	/**
	 * 停止采集监测数据
	 * @param timeout
	 * 
	 */
	void collectStop(int timeout);
	boolean collectStopSyn();
	
	
	/**
	 * 查看采集监测数据状态
	 * @param timeout
	 * 
	 */
	void collectStatusGet(int timeout);
	

	/**
	 * 开始查看实时心跳呼吸
	 * @param timeout
	 * 
	 */
	void realDataView(int timeout);
	boolean realDataViewSyn();
	
	/**
	 * 停止查看实时心跳呼吸
	 * @param timeout
	 * 
	 */
	void realDataStopView(int timeout);
	boolean realDataStopViewSyn();

	
	

	/**
	 * 开始查看rawData
	 * @param timeout
	 * 
	 */
	void startSeeRawData(int timeout);
	
	/**
	 * 停止查看rawData
	 * @param timeout
	 * 
	 */
	void stopSeeRawData(int timeout);
	
	
}
