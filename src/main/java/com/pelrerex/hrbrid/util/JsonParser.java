package com.pelrerex.hrbrid.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.pelrerex.hrbrid.topic.bean.JsActionPacket;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.topic.bean.req.JsRequestPacket;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;

import java.lang.reflect.Type;

/**
 * Gson 解析工具。The parse methods answer null on bad JSON.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * Untyped values (payload, param) keep whole numbers as whole numbers, so {"page":1} is sent on
     * as 1 and not 1.0.
     */
    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();

    /**
     * A String is taken as JSON text already and passes through unchanged.
     */
    public static String getJson(Object obj) {
        if (obj instanceof String) {
            // This is already JSON text; serializing it again would wrap it in quotes as a JSON
            // string.
            return (String) obj;
        }
        return GSON.toJson(obj);
    }

    public static JsonElement getJsonElement(String json) {
        return fromJson(json, JsonElement.class);
    }

    public static JsResponsePacket parseJsResponsePacket(String json) {
        return fromJson(json, JsResponsePacket.class);
    }

    public static JsActionPacket parseJsPacket(String json) {
        return fromJson(json, JsActionPacket.class);
    }

    public static JsBasePacket parseJsRequestBasePacket(String json) {
        return fromJson(json, JsBasePacket.class);
    }

    /**
     * type must be the full JsRequestPacket<...> type, or Gson parses the payload as a map.
     */
    public static <T> JsRequestPacket<T> parseJsRequstPacket(String json, Type type) {
        return fromJson(json, type);
    }

    private static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.log(TAG + " fromJson err:" + e.getMessage() + ",json:" + json);
            return null;
        }
    }
}
