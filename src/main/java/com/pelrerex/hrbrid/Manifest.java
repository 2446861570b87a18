/*
 * Holds the app's custom permission name as a string constant for use in code.
 */
package com.pelrerex.hrbrid;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pelrerex.hrbrid.babynite.permission.JPUSH_MESSAGE";
  }
}
