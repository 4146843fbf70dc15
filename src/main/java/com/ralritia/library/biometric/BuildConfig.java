package com.ralritia.library.biometric;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ralritia.library.biometric";
  public static final String BUILD_TYPE = "release";
}
