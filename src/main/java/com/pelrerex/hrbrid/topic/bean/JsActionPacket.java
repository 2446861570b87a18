/*
 * Pairs an operation string with an untyped payload. The three OPER_ constants are the operation
 * values that are defined, but setOper stores any string, including null, without checking it.
 * toString prints both fields as they are.
 */
package com.pelrerex.hrbrid.topic.bean;

public class JsActionPacket extends BasePacket {

	/**
	 * 订阅
	 */
	public final static String OPER_SUBSCRIBE = "subscribe";
	/**
	 * 取消订阅
	 */
	public final static String OPER_UNSUBSCRIBE = "unsubscribe";
	/**
	 * 发布
	 */
	public final static String OPER_PUBLISH = "publish";

	private String oper;
	private Object payload;

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "JsActionPacket{" +
				"oper='" + oper + '\'' +
				", payload=" + payload +
				'}';
	}
}
