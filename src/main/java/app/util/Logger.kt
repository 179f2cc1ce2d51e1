/*
 * Writes debug, info and error lines to Logcat under a fixed tag unless a tag is given. A null
 * message is logged as "null".
 */
package app.util

import android.util.Log
import android.view.View

/** The app's log lines, under one tag. */
object Logger {
    private const val TAG = "VoiceRoom"

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    /** A crash report. */
    @JvmStatic
    fun report(msg: String?) {
        Log.e("$TAG-crash", msg.toString())
    }

    @JvmStatic
    fun logClick(view: View) {
        // Only IDs with a nonzero top byte are looked up by name. Generated view IDs have a zero
        // top byte and would make getResourceEntryName throw.
        val name = if (view.id != View.NO_ID && view.id ushr 24 != 0) view.resources.getResourceEntryName(view.id) else ""
        log("click", "${view.javaClass.simpleName} $name")
    }
}
