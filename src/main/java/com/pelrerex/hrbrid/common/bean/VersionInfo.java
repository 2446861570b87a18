/*
 * Mutable data bean describing an update: current and new version codes and names, the download
 * file's URL, length and checksums, the device type, and the current and new module details. The
 * two hasNewVersion methods compare version codes and return true only for a positive current
 * version lower than the new one.
 */
package com.pelrerex.hrbrid.common.bean;

import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.sdk.domain.BaseBean;

public class VersionInfo extends BaseBean {
    /**
     * 当前版本号
     */
    public float curVerCode;
    /**
     * 当前版本名
     */
    public String curVerName;
    /**
     * app 新版本号或H5的版本号
     */
    public float newVerCode;
    /**
     * app 新版本名或H5的版本名
     */
    public String newVerName;
    /**
     * 更新信息
     */
    public String updateInfo;
    /**
     * The download screen takes the text after the last "/" as the local file name.
     */
    public String fileUrl;
    /**
     * 版本文件的长度
     */
    public int fileLen;
    /**
     * 更新类型
     */
    public int updateType;
    public long crcBin;
    public long crcDes;
    public short deviceType;
    /**
     * 当前外链模块信息
     */
    public String curExt;
    /**
     * 新的外链模块信息
     */
    public String newExt;
    /**
     * 外链模块url
     */
    public String newModuleUrl;

    public int newModuleVer;

    public String currentModuleUrl;

    public int currentModuleVer;

	public VersionInfo() {
		super();
	}
	
	/**
	 * Only deviceType is set; every other field keeps its default.
	 */
	public VersionInfo(short deviceType) {
		super();
		this.deviceType = deviceType;
	}

    /**
     * Resets the version, file and checksum fields, with updateType and deviceType set to -1;
     * fileLen and the module fields keep their values.
     */
    public void clear() {
        curVerCode = 0;
        curVerName = null;
        newVerCode = 0;
        newVerName = null;
        updateInfo = null;
        fileUrl = null;
        updateType = -1;
        crcBin = 0;
        crcDes = 0;
        deviceType = -1;
    }

    public boolean hasNewVersion() {
        LogUtil.e(TAG, "==当前版本=："+curVerCode+"新版本："+newVerCode);
        // For example, a current version of 1.2 and a new version of 1.3 give true; a current
        // version of 0 gives false whatever the new one is.
        return curVerCode>0 && newVerCode > curVerCode;
    }

    /**
     * Same test, but against a version code supplied by the caller instead of curVerCode.
     */
    public boolean hasNewVersion(float curVer) {
        return curVer>0 && newVerCode > curVer;
    }



	@Override
	public String toString() {
		return "VersionInfo{" +
				"curVerCode=" + curVerCode +
				", curVerName='" + curVerName + '\'' +
				", newVerCode=" + newVerCode +
				", newVerName='" + newVerName + '\'' +
				", updateInfo='" + updateInfo + '\'' +
				", fileUrl='" + fileUrl + '\'' +
				", fileLen=" + fileLen +
				", updateType=" + updateType +
				", crcBin=" + crcBin +
				", crcDes=" + crcDes +
				", deviceType=" + deviceType +
				", curExt='" + curExt + '\'' +
				", newExt='" + newExt + '\'' +
				", newModuleUrl='" + newModuleUrl + '\'' +
				", newModuleVer=" + newModuleVer +
				", currentModuleUrl='" + currentModuleUrl + '\'' +
				", currentModuleVer=" + currentModuleVer +
				'}';
	}
}
