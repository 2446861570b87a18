package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Description: 获取验证码
 */
public class SecurityCodeRspData extends LoginVerifyRspData {
    // field name is the serialized JSON key
    private String S_CTXOQ;

    /**
     * The getter and setter names follow the field name so serialization keeps this exact key.
     */
    public String getS_CTXOQ() {
        return S_CTXOQ;
    }

    public void setS_CTXOQ(String securityCode) {
        S_CTXOQ = securityCode;
    }
}
