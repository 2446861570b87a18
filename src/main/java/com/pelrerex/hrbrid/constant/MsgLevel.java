package com.pelrerex.hrbrid.constant;

/**
 * 消息监听器回调的消息等级
 *
 */
public final class MsgLevel {

	/**
	 * 仅通知监听器接收到了消息
	 */
	public static final byte ONLY_REQUEST = 0;
	/**
	 * 通知监听器接收到了消息，且需要监听器返回对该消息的处理结果
	 */
	public static final byte NEED_RECEIVER = 1;
}
