/*
 * Declares no fields; its toString prints only the value returned by the inherited getTimeout().
 */
package com.pelrerex.hrbrid.topic.bean.req;

public class ScanDeviceReqData extends RequestData{


    @Override
    public String toString() {
        return "ScanDeviceReqData{" +
                "timeout=" + getTimeout() +
                '}';
    }
}
