// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not served here).
// Only the member the app calls: the user's consent flag for the SDK.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
