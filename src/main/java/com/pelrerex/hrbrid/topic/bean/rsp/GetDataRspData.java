/*
 * Response payload holding an array of KeyValue entries, stored and returned as set.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import com.pelrerex.hrbrid.topic.bean.KeyValue;

public class GetDataRspData extends ResponseData {
    private KeyValue[] data;


    public KeyValue[] getData() {
        return data;
    }

    public void setData(KeyValue[] data) {
        this.data = data;
    }
}
