/*
 * Empty Serializable base type that JsActionPacket and JsBasePacket extend.
 */
package com.pelrerex.hrbrid.topic.bean;

import java.io.Serializable;

public abstract class BasePacket implements Serializable {
	
}
