/*
 * A static holder that init fills once at start-up; until then context is null and the strings are
 * empty.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;

/** The application context and the app's settings read across the code. */
public class AppContextHolder {

    public static Context context;
    public static String baseUrl = "";
    public static String userAgent = "";
    public static String versionName = "";

    public static void init(Context ctx, Builder builder) {
        context = ctx;
        baseUrl = builder.baseUrl;
        try {
            // The version comes from the installed package's info; if the package cannot be found,
            // versionName is left empty and init still completes.
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }

    public static class Builder {
        String baseUrl = "";

        public Builder setBaseUrl(String url) {
            baseUrl = url;
            return this;
        }
    }
}
