package com.pelrerex.hrbrid.constant;

public class WebUrlConfig {

	public static String SERVER_HOST;

	/**
	 * Paths are added after SERVER_HOST, which ends without a slash.
	 */
	public static String URL_CHECK_UPDATE = "/pro/version/apph5version/get";

	public static String URL_DESCRIPTION = "/pro/other/description";

	
	static{

		// Runs once on class load; calling initEnvironment again later switches the host at
		// runtime.
		WebUrlConfig.initEnvironment(BinatoneConfig.PACKAGE_ENVIRONMENT);
	}

	// 4 和 5 不修改 SERVER_HOST
	public static void initEnvironment(int environment){

		// Any value not listed leaves SERVER_HOST as it was, which is null if this is the first
		// call.
		if (environment == 1){
			//NY 内网测试环境
			WebUrlConfig.SERVER_HOST = "http://203.0.113.100:10281";
		}else if(environment == 2){
			//test2
			WebUrlConfig.SERVER_HOST = "https://test2.example";
		}else if(environment ==3){
			//正式环境
			WebUrlConfig.SERVER_HOST = "https://api.example";
		}else if(environment ==6){
			//test3
			WebUrlConfig.SERVER_HOST = " https://test3.example";
		}else if(environment ==7){
			//test5
			WebUrlConfig.SERVER_HOST = "https://test5.example";
		}

	}


}
