/*
 * Callback that receives progress updates as an integer value.
 */
package com.pelrerex.hrbrid.common.interfs;

public interface IProgressListener {
	void onProgressChanged(int progress);
}
