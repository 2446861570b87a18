package com.pelrerex.hrbrid.common.interfs;

/**
 * Result of an update check; isHasNewVersion is an int flag, with details passed in resultObj.
 */
public interface CheckUpdateCallback {
	void checkUpCallback(int isHasNewVersion, Object resultObj);
}
