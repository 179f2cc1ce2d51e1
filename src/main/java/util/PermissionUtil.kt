/*
 * Wraps ActivityCompat's rationale check; shouldShowAnyRationale is true when at least one
 * permission would show a rationale, and false for an empty array.
 */
package util

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionUtil {
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    @JvmStatic
    fun shouldShowAnyRationale(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { shouldShowRationale(activity, it) }
}
