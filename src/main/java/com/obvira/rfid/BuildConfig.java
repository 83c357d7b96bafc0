package com.obvira.rfid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.obvira.rfid.reader";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "reader";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.4.20.1351";
}
