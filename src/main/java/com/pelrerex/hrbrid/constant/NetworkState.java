package com.pelrerex.hrbrid.constant;

/**
 * 网络状态
 *
 */
public class NetworkState {
	/**
	 * 网络不可用
	 */
	public static final byte DISCONNECT = 0;
	/**
	 * 移动数据
	 */
	public static final byte MOBILE_DATA = 1;
	/**
	 * wifi
	 */
	public static final byte WIFI = 2;
	

}
