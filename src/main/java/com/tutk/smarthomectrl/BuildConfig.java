package com.tutk.smarthomectrl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tutk.smarthomectrl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v2_1_3_Tunnel";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
