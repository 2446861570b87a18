package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of device/downloadUpgradePacket: where the firmware is.
 */
public class DownloadUpgradePacketReqData extends RequestData {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
