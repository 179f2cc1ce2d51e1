// Stand-in for the ShareTrace SDK's cn.net.shoot.sharetracesdk.ShareTrace (not served here).
// Only the member the app calls: init with the Application.
package cn.net.shoot.sharetracesdk;

import android.app.Application;

public class ShareTrace {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
