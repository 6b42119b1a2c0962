package cz.alrenex.panorama360cities;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.app360cities";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodApi";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "1.0";
}
