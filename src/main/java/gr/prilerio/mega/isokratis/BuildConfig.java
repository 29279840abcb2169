package gr.prilerio.mega.isokratis;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "gr.prilerio.mega.isokratis";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.8";
  public static final String API_URL = System.getProperty("isokratis.api.url", "https://203.0.113.10/");
  public static final String LAST_UPDATE_DATE = "16/02/2022 23:46";
}
