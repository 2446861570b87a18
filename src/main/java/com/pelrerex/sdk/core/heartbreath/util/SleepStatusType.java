/*
 * Byte codes for a sleep record's status: 0x00 to 0x07 cover normal, preparing, breath stop, heart
 * stop, body movement, temporary leave, turn over and temporary body movement. -1 marks an invalid
 * record.
 */
package com.pelrerex.sdk.core.heartbreath.util;

public class SleepStatusType {

	public static final byte SLEEP_INIT = 0x01; // 准备
	public static final byte SLEEP_OK=0x00;//体动正常
	public static final byte SLEEP_B_STOP = 0x02; // 呼吸暂停
	public static final byte SLEEP_H_STOP = 0x03; // 心跳暂停
	public static final byte SLEEP_BODYMOVE = 0x04; // 体动
	public static final byte SLEEP_LEAVE = 0x05; // 暂离
	public static final byte SLEEP_TURN_OVER = 0x06; // 翻身
	public static final byte SLEEP_BODYMOVE_TEMP = 0x07; // 暂时的体动

	public static final byte SLEEP_INVALID = -1; // 无效

}
