package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Description: 获取验证码
 */
public class SecurityCodeReqData extends LoginVerifyReqData {

}
