/*
 * Holds a topic, a byte level and a message id. Each constructor call takes the next value of one
 * class-wide counter, so ids read "1", "2", "3" in construction order within a process. setMsgID
 * can later replace a generated id with any string.
 */
package com.pelrerex.hrbrid.topic.bean;

public class JsBasePacket extends BasePacket {

	private String msgID;// 每个msg都有一个Id
	private String topic;
	/**
	 * Defaults to 0 until setLevel is called.
	 */
	private byte level;
	/**
	 * Static, so one counter is shared by every instance and subclass instance.
	 */
	private static long uniqueID;

	public JsBasePacket() {
		msgID = createUniqueMsgID();
	}

	/**
	 * Synchronized on the class, so two threads constructing packets at once never receive the
	 * same value. The pre-increment makes the first id "1".
	 */
	private static synchronized String createUniqueMsgID() {
		if (uniqueID > Long.MAX_VALUE) {
			uniqueID = 0;
		}
		return String.valueOf(++uniqueID);
	}

	public byte getLevel() {
		return level;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	@Override
	public String toString() {
		return "JsReqBasePacket{" + "topic='" + topic + '\'' + "level=" + level + ", msgID='" + msgID + '\'' + '}';
	}
}
