/*
 * Holds one log entry as a tag, a message text and an int priority; INFO, DEBUG, ERROR and WARNING
 * name priorities 1 to 4.
 */
package com.pelrerex.h5framework.customlog;

public class LMsg {
	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int ERROR = 3;
	public static final int WARNING = 4;
	
	protected String mTag;
	protected String mMsg;
	/**
	 * The setter accepts any int, and an unset priority stays 0.
	 */
	protected int mPriority;
	
	public String getTag() {
		return mTag;
	}
	public void setTag(String tag) {
		this.mTag = tag;
	}
	public String getMsg() {
		return mMsg;
	}
	public void setMsg(String msg) {
		this.mMsg = msg;
	}
	public int getPriority() {
		return mPriority;
	}
	public void setPriority(int priority) {
		this.mPriority = priority;
	}
	
	
}
