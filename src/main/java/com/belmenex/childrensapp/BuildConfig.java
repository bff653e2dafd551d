package com.belmenex.childrensapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmenex.childrensapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomiyunyongshichang";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "V1.1.2_09052017_6477";
}
