package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Payload of post/other/blockUI: the mask colour, its alpha and the fade duration.
 */
public class ControlTabOrBackReqData extends RequestData {

	private int color;
	private float alpha;
	private int duration;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
