package com.pelrerex.hrbrid.topic.bean.req;

import com.pelrerex.hrbrid.topic.bean.JsBasePacket;

/**
 * Packet received from the JS bridge, carrying a typed request payload in data.
 */
public class JsRequestPacket<T> extends JsBasePacket {

	/**
	 * The concrete type of T is erased at runtime, so it comes only from the type given when the
	 * packet is parsed.
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
