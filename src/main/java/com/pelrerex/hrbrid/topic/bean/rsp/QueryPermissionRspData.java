/*
 * Answers a permission query with one short value, which is 0 until set.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload of imageRes/permission.
 */
public class QueryPermissionRspData extends ResponseData {

    private short permission;

    public short getPermission() {
        return permission;
    }

    public void setPermission(short permission) {
        this.permission = permission;
    }
}
