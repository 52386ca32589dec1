package com.veltevio.ztk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rastargames.mswz.tw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gat_android";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0";
  public static final boolean NEED_LOAD_ACTIVITY = true;
}
