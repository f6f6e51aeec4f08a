package com.obmemex.mobile.hktsmartline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obmemex.mobile.hktsmartline";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "smartline";
    public static final int VERSION_CODE = 81;
    public static final String VERSION_NAME = "3.5.25";
}
