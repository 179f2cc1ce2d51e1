// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (share-core is not served here).
// Keeps the WeChat / QQ keys and FileProvider authorities the app sets.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinAppId;
    private static String weixinAppSecret;
    private static String weixinFileProvider;
    private static String qqAppId;
    private static String qqAppKey;
    private static String qqFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
