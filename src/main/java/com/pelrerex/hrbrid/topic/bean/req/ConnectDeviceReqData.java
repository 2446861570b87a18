/*
 * Adds no fields or behaviour to BaseDeviceReqData.
 */
package com.pelrerex.hrbrid.topic.bean.req;

public class ConnectDeviceReqData extends BaseDeviceReqData {

}
