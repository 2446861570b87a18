package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Request payload of other/setMainUrl: the routers of the main pages.
 */
public class SetMainUrlReqData extends RequestData {

	/**
	 * The list the page sent is stored as given; it is not copied.
	 */
	private List<String> urls;

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
