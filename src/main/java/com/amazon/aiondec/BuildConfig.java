package com.amazon.aiondec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.amazon.aiondec";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2029110;
  public static final String VERSION_NAME = "1.0.385.0";
  public static final boolean FAIL_ON_ASSERT = false;
}
