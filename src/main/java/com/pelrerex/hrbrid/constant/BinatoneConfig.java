/*
 * Holds app-wide constants: channel identity, the server environment selector, the update types
 * that UpgradeDialog checks, and storage paths rooted in the app's external files directory.
 * WebUrlConfig's static initializer reads PACKAGE_ENVIRONMENT, so its value when WebUrlConfig is
 * first loaded decides SERVER_HOST.
 */
package com.pelrerex.hrbrid.constant;

import com.pelrerex.hrbrid.BinatoneApplication;

/**
 * PACKAGE_ENVIRONMENT : 配合 com.pelrerex.hrbrid.constant.WebUrlConfig.initEnvironment(int environment)使用 设置内外网域名
 */

public class BinatoneConfig {


    public static final int APP_STATUS = 3;


    public static final String APP_TAG = "BabyNite";
    public static final String ASSETS_NAME = "H5.zip";
    public static final String CHANNELNAME = "BabyNite";
    public static final String CHANNELID = "13500";

    // 3 正式环境，2 测试环境，1内网，6 外网TEST3，7 外网TEST5
    public static int PACKAGE_ENVIRONMENT = 3;

    public final static int UPDATE_TYPE_NONE = 0;
    public final static int UPDATE_TYPE_FORCE = 2;

    public static final int LOGIN_DELAY_TIME = 1000;


    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 256;

    public static final boolean ENGLISH_ONLY_LANGUAGE_SWITCH = false;


    /**
     * This is computed during class initialization from BinatoneApplication.getInstance(), so the
     * application instance must exist before this class is first used.
     */
    public static final String BASE_DIR = BinatoneApplication.getInstance().getExternalFilesDir(null)+"/"+APP_TAG;
    public static final String CACHE_ROOT_DIR = BASE_DIR + "/H5zip";
    public static final String H5_ZIP_PATH = CACHE_ROOT_DIR + "/" + ASSETS_NAME;
    public static final String UN_ZIP_NAME = CACHE_ROOT_DIR + "/unZip";

    public final static String DIR_DOWNLOAD = BASE_DIR + "/download";

    public static final String DIR_H5 = UN_ZIP_NAME + "/H5";
    public static final String DIR_CODE = DIR_H5 + "/code";

    public static final String APP_H5_URL = "H5/code/dist/index.html";

    public static final String CACHE_FIRM_WARE = BASE_DIR;
    public static final String FIRMWARE_DIR = CACHE_ROOT_DIR + "/firmware/";
    /**
     * APP_DIR sits directly under BASE_DIR, while FIRMWARE_DIR sits under CACHE_ROOT_DIR. Both end
     * with a slash.
     */
    public static final String APP_DIR = CACHE_FIRM_WARE + "/firmware/";

}
