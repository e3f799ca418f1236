/*
 * Holds the app's custom permission names as string constants in a nested permission class, for
 * use from code.
 */
package com.torbenix.baidu;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.torbenix.baidu.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.torbenix.baidu.permission.JPUSH_MESSAGE";
    public static final String baidu="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.torbenix.baidu";
  }
}
