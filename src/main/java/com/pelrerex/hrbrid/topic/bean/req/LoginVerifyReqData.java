package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Description: 登录校验, data is the text to sign.
 */
public class LoginVerifyReqData extends RequestData {

	/**
	 * The text to sign; SecurityCodeReqData inherits this same field.
	 */
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
