/*
 * Handles uncaught exceptions for the whole process. init keeps the previous default handler and
 * installs the singleton in its place. uncaughtException ignores finalizer watchdog timeouts and
 * sends other crashes to reportCrash. reportCrash logs the stack trace at most once every 10
 * seconds. After that, every activity is finished and the process is killed.
 */
package com.live.voice_room.app

import android.content.Context
import android.os.Process
import me.ActivityHolder
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.Thread.UncaughtExceptionHandler
import java.util.concurrent.TimeoutException
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess
import app.util.Logger

class CrashHandler : UncaughtExceptionHandler {

    private var defaultHandler: UncaughtExceptionHandler? = null

    private lateinit var context: Context

    /**
     * Holds the time of the last report in milliseconds; 0 means nothing has been reported since
     * init.
     */
    private var lastCrashTime = 0L

    /**
     * If printing the stack trace fails, a fixed error message is returned in place of the trace.
     */
    fun stackTraceToString(e: Throwable): String {
        val writer = StringWriter()
        var pw: PrintWriter? = null
        try {
            pw = PrintWriter(writer)
            e.printStackTrace(pw)
            pw.close()
            return writer.toString()
        } catch (ex: Exception) {
            pw?.close()
            return "磁盘写入出错！！！"
        } finally {
            pw?.close()
        }
    }

    /**
     * If a crash at time 5000 is reported, one at 12000 is skipped because 12000 - 5000 = 7000 <
     * 10000. A null throwable skips reporting, and every path returns true.
     */
    fun reportCrash(throwable: Throwable?): Boolean {
        throwable?.let {
            // At most one report every 10 seconds
            if (System.currentTimeMillis() - lastCrashTime < 10000) {
                return true
            }
            lastCrashTime = System.currentTimeMillis()
            try {
                Logger.report(stackTraceToString(throwable))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return true
    }

    fun init(pContext: Context) {
        context = pContext
        lastCrashTime = 0
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        // For this case the handler neither reports nor kills the process.
        if (t.name == "FinalizerWatchdogDaemon" && e is TimeoutException) {
            return
        }
        if (!reportCrash(e) && defaultHandler != null && e != null) {
            defaultHandler!!.uncaughtException(t, e)
        } else {
            ActivityHolder.getInstance().finishAll()
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
    }

    companion object {
        /**
         * The synchronized lazy makes every thread get the same handler object.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CrashHandler() }
    }
}
