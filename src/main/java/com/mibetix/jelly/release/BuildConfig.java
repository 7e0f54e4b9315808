package com.mibetix.jelly.release;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetix.jelly.official";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uc";
  public static final int VERSION_CODE = 855020;
  public static final String VERSION_NAME = "8.55.0.2";
}
