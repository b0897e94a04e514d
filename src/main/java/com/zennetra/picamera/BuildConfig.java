package com.zennetra.picamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xpt.picamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aliPublicChannel";
  public static final int VERSION_CODE = 10001;
  public static final String VERSION_NAME = "1.00.01";
  public static final String APK_BUILD_TIME = "2023-09-26 20:10:45 下午";
  public static final String BUILD_COUNTRY = "CHINA";
  public static final String BUILD_OS_NAME = "Windows 10";
  public static final String BUILD_USER_NAME = "builduser";
}
