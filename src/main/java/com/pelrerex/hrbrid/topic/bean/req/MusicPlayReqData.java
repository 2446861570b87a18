/*
 * Holds a list of tracks, the id of the list they belong to, a volume and a mode for a play
 * request; each DataBean pairs a track id with its url. It is a plain holder: setters store values
 * as given and getters return the same references, with no checks or copying.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import java.util.List;

/**
 * Request payload of audioPlay/play and audioPlay/updateAudioPlayEnvironment.
 */
public class MusicPlayReqData extends RequestData {

	private List<DataBean> data;
	private String audioListID;
	/**
	 * A float with no range check here; it stays 0.0 when never set.
	 */
	private float volume;
	private String mode;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public String getAudioListID() {
		return audioListID;
	}

	public void setAudioListID(String audioListID) {
		this.audioListID = audioListID;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * One track: its id and the url it plays from.
	 */
	public static class DataBean {

		private int id;
		private String url;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
