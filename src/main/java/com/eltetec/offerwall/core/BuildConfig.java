package com.eltetec.offerwall.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.eltetec.offerwall";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 21L;
  public static final String VERSION_NAME = "2.0.21";
}
