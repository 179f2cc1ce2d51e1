package common

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

object ProcessHelper {

    /** True in the process named after the package (not in ":push"-style side processes). */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
            ?: Application.getProcessName()
        return name == context.packageName
    }
}
