package com.pelrerex.h5framework.interfs;

/**
 * Receives progress values through onProgressChanged.
 */
public interface IProgressListener {
    /**
     * 进度变化的回调
     *
     * @param progress 当前进度
     */
    void onProgressChanged(int progress);
}
