/*
 * Base type for JsResponsePacket payloads; adds nothing to BasePacket.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.bean.BasePacket;

public abstract class ResponseData extends BasePacket {
}
