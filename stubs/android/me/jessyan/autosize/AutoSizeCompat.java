// Stand-in for AndroidAutoSize's AutoSizeCompat (not served here): leaves the density as it is.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
