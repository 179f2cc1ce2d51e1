package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stands in for Umeng's analytics SDK entry (com.umeng.umsdk:common). The served artifact's
 * classes carry no stack map frames, so the JVM's verifier refuses them under Robolectric. This
 * keeps the settings the app passes; nothing is sent anywhere.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
