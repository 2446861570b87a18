package com.pelrerex.hrbrid.util;

import com.pelrerex.hrbrid.common.bean.VersionInfo;

/**
 * 全局信息
 */
public class GlobalInfo {

    /**
     * App 与 H5 的版本信息，由 CheckUpdateUtil 填写；进程启动起就不为 null（NetUtils 每次请求都读 curVerCode）。
     */
    public static VersionInfo appVerInfo = new VersionInfo();

    /**
     * App 是否正在升级
     */
    public static boolean APP_IS_UPGRADE = false;
}
