/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.zallabex.phone;

public final class Manifest {

  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.zallabex.phone.permission.JPUSH_MESSAGE";
  }
}
