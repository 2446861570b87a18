package com.pelrerex.hrbrid.util;

import com.google.gson.reflect.TypeToken;
import com.pelrerex.hrbrid.topic.bean.JsActionPacket;
import com.pelrerex.hrbrid.topic.bean.req.JsRequestPacket;
import com.pelrerex.hrbrid.topic.bean.req.NetworkDataReqData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonParserTest {

    /**
     * A request/network/data param goes from the page through TopicManager.dataReceived (untyped payload
     * turned back into JSON) to NetUtils.request, which sends getJson(param): the server must get the
     * page's object as it was, and a param given as JSON text must stay that text.
     */
    @Test
    public void pageParamReachesRequestBodyUnchanged() {
        // The payload stays untyped here. getJson turns it back into text, which is then parsed
        // with the concrete request type.
        JsActionPacket action = JsonParser.parseJsPacket("{\"oper\":\"publish\",\"payload\":{\"topic\":\"request/network/data\","
                + "\"data\":{\"param\":{\"page\":1,\"q\":\"a=b\"}}}}");
        String payloadJson = JsonParser.getJson(action.getPayload());
        // The anonymous TypeToken subclass keeps the generic argument NetworkDataReqData available
        // at runtime for Gson.
        JsRequestPacket<NetworkDataReqData> req = JsonParser.parseJsRequstPacket(payloadJson,
                new TypeToken<JsRequestPacket<NetworkDataReqData>>() {
                }.getType());
        assertEquals("{\"page\":1,\"q\":\"a=b\"}", JsonParser.getJson(req.getData().getParam()));
        // A String that already holds JSON must come back as is, not quoted again.
        assertEquals("{\"page\":1}", JsonParser.getJson("{\"page\":1}"));
    }
}
