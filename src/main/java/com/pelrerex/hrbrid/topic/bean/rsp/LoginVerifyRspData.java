package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Description: 登录校验. S_MNJZI is the base64 timestamp, S_QJXIQ the md5 signature.
 */
public class LoginVerifyRspData extends ResponseData {

    /**
     * These field names are the JSON keys as they stand, so renaming them changes the wire format.
     */
    private String S_MNJZI;
    private String S_QJXIQ;

    public String getS_MNJZI() {
        return S_MNJZI;
    }

    public void setS_MNJZI(String S_MNJZI) {
        this.S_MNJZI = S_MNJZI;
    }

    public String getS_QJXIQ() {
        return S_QJXIQ;
    }

    public void setS_QJXIQ(String S_QJXIQ) {
        this.S_QJXIQ = S_QJXIQ;
    }
}
