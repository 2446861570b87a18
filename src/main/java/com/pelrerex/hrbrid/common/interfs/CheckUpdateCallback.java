package com.pelrerex.hrbrid.common.interfs;

/**
 * Result of an update check; flag is 0 on success and -1 on failure, with details passed in resultObj.
 */
public interface CheckUpdateCallback {
	void checkUpCallback(int flag, Object resultObj);
}
