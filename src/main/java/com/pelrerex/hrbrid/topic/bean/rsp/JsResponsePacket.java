/*
 * Builds the JSON packets sent back over a topic, each pairing a status code with an optional
 * ResponseData payload. Request-based factories copy the request's message ID and derive the
 * outgoing topic through TopicManager.getTopic, using the kind "response" or "post". Their shorter
 * overloads fill in status 0 and a null payload, then delegate. Topic-based factories set the
 * given topic verbatim. toString renders the whole packet as JSON through JsonParser.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.util.JsonParser;

public class JsResponsePacket<T extends ResponseData> extends JsBasePacket {
    /**
     * Every factory overload that omits the status sets it to 0.
     */
    private short status;
    private T data;

    public static JsResponsePacket getJsResponsePacket(JsBasePacket requestJsPacket) {
        return getJsResponsePacket(requestJsPacket, null);
    }

    public static JsResponsePacket getJsResponsePacket(JsBasePacket requestJsPacket, ResponseData data) {
        return getJsResponsePacket(requestJsPacket, (short) 0, data);
    }

    public static JsResponsePacket getJsResponsePacket(JsBasePacket requestJsPacket, short status) {
        return getJsResponsePacket(requestJsPacket, status, null);
    }

    public static JsResponsePacket getJsResponsePacket(JsBasePacket requestJsPacket, short status, ResponseData data) {
        return getJsPacket("response", requestJsPacket, status, data);
    }

    public static JsResponsePacket getJsPostPacket(JsBasePacket requestJsPacket) {
        return getJsPostPacket(requestJsPacket, (short) 0);
    }

    public static JsResponsePacket getJsPostPacket(JsBasePacket requestJsPacket, short status) {
        return getJsPostPacket(requestJsPacket, status, null);
    }

    public static JsResponsePacket getJsPostPacket(JsBasePacket requestJsPacket, ResponseData data) {
        return getJsPostPacket(requestJsPacket, (short) 0, data);
    }

    public static JsResponsePacket getJsPostPacket(JsBasePacket requestJsPacket, short status, ResponseData data) {
        return getJsPacket("post", requestJsPacket, status, data);
    }

    public static JsResponsePacket getJsPacket(String topicType, JsBasePacket requestJsPacket, short status, ResponseData data) {
        // A null request yields null instead of a packet, so every request-based factory can
        // return null and callers must check for it.
        if (requestJsPacket != null) {
            JsResponsePacket jsPacket = new JsResponsePacket();
            jsPacket.setTopic(TopicManager.getTopic(topicType, requestJsPacket.getTopic()));
            // Echoes the request's message ID, so the reply carries the same ID as the request it
            // answers.
            jsPacket.setMsgID(requestJsPacket.getMsgID());
            jsPacket.setStatus(status);
            jsPacket.setData(data);
            return jsPacket;
        }
        return null;
    }

    public static JsResponsePacket getJsPacket(String topic, ResponseData data) {
        return getJsPacket(topic, (short) 0, data);
    }

    public static JsResponsePacket getJsPacket(String topic, short status) {
        return getJsPacket(topic, status, null);
    }

    /**
     * Used for packets not tied to a request; no message ID is set here.
     */
    public static JsResponsePacket getJsPacket(String topic, short status, ResponseData data) {
        JsResponsePacket jsPacket = new JsResponsePacket();
        jsPacket.setTopic(topic);
        jsPacket.setStatus(status);
        jsPacket.setData(data);
        return jsPacket;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JsonParser.getJson(this);
    }
}
