/*
 * Data holder for an image request. Besides the source type and the crop flag, it carries a root
 * path type and a path that name a file location.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * Request payload of imageRes/get. type: 0 gallery, 1 camera; editing 1 crops the image.
 */
public class GetImageReqData extends RequestData {

	private int type;
	private int rootPathType;
	private String path;
	/**
	 * Only the value 1 asks for cropping; editing is an int, not a boolean.
	 */
	private int editing;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRootPathType() {
		return rootPathType;
	}

	public void setRootPathType(int rootPathType) {
		this.rootPathType = rootPathType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getEditing() {
		return editing;
	}

	public void setEditing(int editing) {
		this.editing = editing;
	}
}
