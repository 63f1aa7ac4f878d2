package com.ixnotro.weave.mobile;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.briviza.mobile.dog";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dog";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    public static final String QUAN_ID = "774";
    public static final boolean EASEMOB_SWITCH = false;
}
