/*
 * Holds one permission name string as a constant inside a nested class.
 */
package com.rendavik;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.erjian.friendprice.permission.JPUSH_MESSAGE";
  }
}
