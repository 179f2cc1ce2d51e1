// Stand-in for Tencent Bugly's CrashReport: the served SDK uploads to its own servers from start-up,
// which no run here may reach. It keeps the app id, strategy and user id, and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;
    private static UserStrategy strategy;
    private static String userId;

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static class UserStrategy {
        private String deviceID;
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String id) {
            deviceID = id;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }
    }
}
