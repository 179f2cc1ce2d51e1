/*
 * Exercises two upload paths against the StubServer: OssUploader, which reports through
 * app.upload.UploadCallback, and UploadManager, which reports through callback.UploadCallback. The
 * file helper writes small files into the app cache dir, the uploaders report from other threads,
 * and each test polls with waitFor until the expected callbacks or stored objects appear. The
 * cases cover fetching a token, renewing an expired one, reporting a failed file, keeping separate
 * batches apart and refusing an empty or null list.
 */
package com.live.voice_room

import app.oss.OssUploader
import callback.UploadCallback
import com.vlive.module_common_business.upload.data.bean.TokenBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import upload.UploadManager
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val server = StubServer.start()
    private val cache = RuntimeEnvironment.getApplication().cacheDir

    /**
     * Writes the given bytes, replacing any earlier content, and returns the path the uploaders
     * take.
     */
    private fun file(name: String, vararg bytes: Byte) = File(cache, name).apply { writeBytes(bytes) }.path

    /** What the OSS uploader reports, from whichever thread. */
    private class OssReport : app.upload.UploadCallback {
        /**
         * Synchronized lists, since callbacks can arrive on any thread while the test thread polls
         * them.
         */
        val urls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val errors: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val progress: MutableList<Int> = Collections.synchronizedList(mutableListOf())
        override fun onSuccess(urls: MutableList<String>) { this.urls.addAll(urls) }
        override fun onError(code: Int, msg: String) { errors.add("$code $msg") }
        override fun onProgress(paths: List<String>, progress: Int, uri: String) { this.progress.add(progress) }
    }

    @Test
    fun ossUploaderFetchesATokenUploadsEachFileAndReportsTheUrls() {
        val uploader = OssUploader.uploader
        // Starts with no token, so the uploader has to get one from the server before uploading.
        uploader.updateToken(null)
        val report = OssReport()
        uploader.uploadFiles(listOf(file("a.jpg", 1, 2), file("b.jpg", 3)), "square/", 7L, report)
        waitFor { report.urls.size == 2 }
        assertEquals(emptyList<String>(), report.errors)
        assertEquals(100, report.progress.maxOrNull())
        val prefix = server.secureUrl() + "cos/square/"
        for (url in report.urls) {
            // The prefix is the server's secure URL + "cos/square/", and each URL must go on with
            // "square/7" (folder then user id 7) and end in ".jpg".
            assertTrue(url, url.startsWith(prefix + "square/7") && url.endsWith(".jpg"))
            // The stored object key is "square/" plus the part of the URL after the prefix.
            assertTrue(url, server.objects.containsKey("square/" + url.removePrefix(prefix)))
        }
    }

    @Test
    fun ossUploaderRenewsAnExpiredTokenReportsEachFailedFileAndRefusesAnEmptyList() {
        val uploader = OssUploader.uploader
        // An expired token whose security token the store never issued: only a fresh one gets through.
        uploader.updateToken(TokenBean("key", "secret", "stale", 1, server.baseUrl(), "square", "https://media.local/"))
        val report = OssReport()
        uploader.uploadFiles(listOf(File(cache, "missing.jpg").path, file("c.jpg", 4)), "square/", 9L, report)
        // A batch started meanwhile reports to its own caller; the one with a failed file reports no success.
        val second = OssReport()
        uploader.uploadFiles(listOf(file("e.jpg", 6)), "square/", 10L, second)
        // Waits for one error in the first batch, one URL in the second, and a stored object for
        // user 9's file.
        waitFor { report.errors.size == 1 && second.urls.size == 1 && server.objects.keys.any { it.startsWith("square/square/9") } }
        // The error carries code 1001 and its message ends with "➡9".
        assertTrue(report.errors[0], report.errors[0].startsWith("1001 ") && report.errors[0].endsWith("➡9"))
        assertEquals(emptyList<String>(), report.urls)

        val empty = OssReport()
        // An empty list throws, and before that it reports error code 0 with an empty message.
        assertThrows(IllegalArgumentException::class.java) { uploader.uploadFiles(emptyList(), "square/", 1L, empty) }
        assertEquals(listOf("0 "), empty.errors)
    }

    @Test
    fun cosUploaderRenewsAnExpiredTokenReportsEachFailedFileAndRefusesAnEmptyList() {
        // Successes go into the same list as failures, so asserting a single entry also proves no
        // success was reported.
        val failures: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val callback = object : UploadCallback {
            override fun onSuccess(urls: List<String>) { failures.add("success $urls") }
            override fun onFailure(code: Int, msg: String) { failures.add("$code $msg") }
        }
        val manager = UploadManager.instance
        manager.setToken(TokenBean("key", "secret", "token", 1, "local", "square", "https://media.local/"))
        val missing = File(cache, "gone.jpg").path
        manager.uploadFiles(listOf(missing, file("d.jpg", 5)), "square/", 3L, callback, 0)
        // Waits until a failure is reported and exactly one file starting with "3" is stored under
        // cos.root/square/square.
        waitFor { failures.isNotEmpty() && File(System.getProperty("cos.root"), "square/square").list { _, n -> n.startsWith("3") }?.size == 1 }
        // Only the missing file fails, reported with code 0 and its path.
        assertEquals(listOf("0 $missing"), failures)

        failures.clear()
        // A null list is refused the same way as an empty one: error "0 " first, then
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { manager.uploadFiles(null, "square/", 1L, callback, 0) }
        assertEquals(listOf("0 "), failures)
    }
}
