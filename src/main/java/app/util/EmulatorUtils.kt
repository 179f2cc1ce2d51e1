package app.util

import android.content.Context
import android.os.Build

object EmulatorUtils {
    /** True on the SDK emulator and similar virtual devices, judged by the build's names. */
    @JvmStatic
    fun isEmulator(context: Context?): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
            Build.PRODUCT.contains("sdk") || Build.MANUFACTURER.contains("Genymotion")
    }
}
