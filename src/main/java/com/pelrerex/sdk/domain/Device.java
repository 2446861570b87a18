package com.pelrerex.sdk.domain;

/**
 * A device known to a manager.
 */
public class Device extends BaseBean {
}
