package com.lorvivik.connexoon_window;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorvivik.connexoon_window";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.8.2";
  public static final String OVK_API_KEY_PROD = "YOUR_API_KEY_PROD";
  public static final String OVK_APP_ID_PROD = "YOUR_APP_ID";
  public static final String OVK_API_KEY_PREPROD = "YOUR_API_KEY_PREPROD";
  public static final String OVK_APP_ID_PREPROD = "YOUR_APP_ID";
  public static final String OVK_API_KEY_STD5 = "YOUR_API_KEY_STD5";
  public static final String OVK_APP_ID_STD5 = "YOUR_APP_ID";
}
