package com.pelrerex.hrbrid.constant;

/**
 * 服务器域名类型
 *
 */
public class UrlType {
	/**
	 * 本地域名
	 */
	public static final byte LOCAL = 0;
	/**
	 * 内网域名
	 */
	public static final byte REMOTE_INSIDE = 1;
	/**
	 * 外网域名
	 */
	public static final byte REMOTE_OUTSIDE = 2;
}
