/*
 * Declares a service class that adds nothing to JCommonService.
 */
package com.pelrerex.hrbrid;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {

}
