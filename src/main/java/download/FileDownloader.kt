/*
 * A lazily created singleton that holds one OkHttp client. download builds the request and
 * enqueues it, and on a reply save streams the body to disk on OkHttp's thread. Every callback is
 * posted through the main looper's handler.
 */
package download

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback as HttpCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads a URL into dir/fileName in the background (to a ".part" file, renamed when complete).
 * The callback runs on the main thread: percent as it goes (when the size is known), then
 * onComplete with the file or onError.
 */
class FileDownloader private constructor() {

    interface Callback {
        fun onProgress(percent: Int)
        fun onError(cause: Exception?)
        fun onComplete(path: File?)
    }

    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun download(url: String, dir: String, fileName: String, cb: Callback?) {
        // An unparseable URL makes Request.Builder throw IllegalArgumentException; it is reported
        // through onError on the main thread and nothing is enqueued.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            main.post { cb?.onError(e) }
            return
        }
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { cb?.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val file = save(response, File(dir), fileName, cb)
                    main.post { cb?.onComplete(file) }
                } catch (e: IOException) {
                    main.post { cb?.onError(e) }
                }
            }
        })
    }

    /**
     * A non-2xx code, a missing body, a folder that cannot be created or a failed rename is each
     * thrown as IOException, which onResponse turns into onError.
     */
    private fun save(response: Response, dir: File, fileName: String, cb: Callback?): File {
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for ${it.request.url}")
            val body = it.body ?: throw IOException("empty body")
            if (!dir.exists() && !dir.mkdirs()) throw IOException("cannot create $dir")
            val part = File(dir, "$fileName.part")
            val total = body.contentLength()
            var done = 0L
            var lastPercent = -1
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // contentLength is -1 when the server sends no length, and then no
                        // progress is posted. With a total of 20000 bytes and 8192-byte reads, the
                        // reports are 40, 81 and 100.
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        // Posting only when the whole percent changes avoids one main-thread post
                        // per 8 KB read.
                        if (percent >= 0 && percent != lastPercent) {
                            lastPercent = percent
                            main.post { cb?.onProgress(percent) }
                        }
                    }
                }
            }
            val file = File(dir, fileName)
            // An older file of the same name is deleted first so the finished part file can be
            // renamed into its place.
            if (file.exists()) file.delete()
            if (!part.renameTo(file)) throw IOException("cannot rename $part")
            return file
        }
    }

    companion object {
        private val INSTANCE by lazy { FileDownloader() }

        @JvmStatic
        fun getInstance(): FileDownloader = INSTANCE
    }
}
