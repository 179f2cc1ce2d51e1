// Stand-in for Tencent MMKV (com.tencent:mmkv), whose store is native-only (libmmkv.so).
// The app calls only MMKV.initialize(Context); this keeps the application context and
// prepares the root folder under the app's private files, as the real one does.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    private static Context appContext;
    private static String rootDir;

    /** Remembers the application context and returns the store's root folder. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = new File(appContext.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }
}
