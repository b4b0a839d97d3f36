package com.eltanix.android.dragonvale2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltanix.android.dragonvale2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleProd";
  public static final String FLAVOR_storefront = "google";
  public static final String FLAVOR_base = "prod";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "1.26.0";
}
