/*
 * Carries the outcome of a native HTTP call back to the page: status, message, headers and body,
 * with a check for success.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

import java.util.HashMap;

/**
 * Response payload of network/data: the HTTP status (-2 IOException, -3 no response), message,
 * headers and body.
 */
public class NetworkDataRspData extends ResponseData {

    private int status;
    private String message;
    private HashMap<String, String> header;
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessge(String message) {
        this.message = message;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * True only for 2xx statuses, so the negative error codes and 3xx, 4xx and 5xx all count as
     * failed; for example 204 passes and 304 does not.
     */
    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }
}
