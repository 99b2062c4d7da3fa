package pl.calsator.mobile.learning.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.calsator.mobile.learning.portuguese";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "9.0.14";
  public static final int VERSION_CODE = 114;
}
