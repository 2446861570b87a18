/*
 * Request payload that describes a file move as two locations. Each location pairs an int root
 * path type with a path string. Nothing in this class checks the values or gives meaning to the
 * root path types.
 */
package com.pelrerex.hrbrid.topic.bean.req;

/**
 * 文件相关
 */
public class MoveFileReqData  extends RequestData {

	/**
	 * Source and destination fields mirror each other, so a change to one side usually needs the
	 * same change to the other.
	 */
	private int sourceRootPathType;
	private String sourceFilePath;
	private int destinationRootPathType;
	private String destinationFilePath;
	
	public int getSourceRootPathType() {
		return sourceRootPathType;
	}
	public void setSourceRootPathType(int sourceRootPathType) {
		this.sourceRootPathType = sourceRootPathType;
	}
	public String getSourceFilePath() {
		return sourceFilePath;
	}
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	public int getDestinationRootPathType() {
		return destinationRootPathType;
	}
	public void setDestinationRootPathType(int destinationRootPathType) {
		this.destinationRootPathType = destinationRootPathType;
	}
	public String getDestinationFilePath() {
		return destinationFilePath;
	}
	public void setDestinationFilePath(String destinationFilePath) {
		this.destinationFilePath = destinationFilePath;
	}
	
}
