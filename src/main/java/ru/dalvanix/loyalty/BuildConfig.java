package ru.dalvanix.loyalty;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.dalvanix.loyalty.bufetfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bufetfm";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.2.2";
}
