// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat (not served here).
// It leaves the display density as it is.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
