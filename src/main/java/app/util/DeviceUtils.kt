/*
 * Reports the device model and Android release from Build.
 */
package app.util

import android.os.Build

object DeviceUtils {
    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE
}
