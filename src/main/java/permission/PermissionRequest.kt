/*
 * Collects permission names through permission(), then request() checks which of them are still
 * missing. If none are missing, the callback gets onGranted at once with all true. Otherwise a
 * headless RequestFragment is attached synchronously and asks the system for the missing ones. Its
 * result handler splits them into granted and denied, detaches itself, and then reports to the
 * callback.
 */
package permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Asks for runtime permissions through a headless fragment and reports to one callback. */
class PermissionRequest private constructor(private val activity: FragmentActivity) {
    private val permissions = mutableListOf<String>()

    /**
     * Flattens the groups into one list; repeated calls append, and a name given twice stays in
     * the list twice.
     */
    fun permission(groups: Array<Array<String>>): PermissionRequest {
        groups.forEach { permissions.addAll(it) }
        return this
    }

    fun request(callback: PermissionCallback) {
        // Only permissions not yet granted go to the system, so when some are missing the callback
        // never hears about the ones already granted.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        val fragment = RequestFragment()
        fragment.callback = callback
        fragment.requested = missing.toTypedArray()
        // commitNow attaches the fragment before the next line calls requestPermissions, which
        // needs the fragment to be added to the activity.
        activity.supportFragmentManager.beginTransaction().add(fragment, RequestFragment::class.java.name).commitNow()
        fragment.requestPermissions(fragment.requested, 1)
    }

    class RequestFragment : Fragment() {
        var callback: PermissionCallback? = null
        var requested: Array<String> = emptyArray()

        @Deprecated("framework callback")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
            val denied = permissions.filter { it !in granted }
            val cb = callback
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (cb == null) return
            if (denied.isEmpty() && permissions.isNotEmpty()) {
                cb.onGranted(granted.toMutableList(), true)
                return
            }
            if (granted.isNotEmpty()) cb.onGranted(granted.toMutableList(), false)
            cb.onDenied(denied.toMutableList(), denied.all { shouldShowRequestPermissionRationale(it) })
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity): PermissionRequest = PermissionRequest(activity)
    }
}
