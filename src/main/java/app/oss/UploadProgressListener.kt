/*
 * Bridges the OSS SDK's asynchronous put to a listener. The extension registers a progress
 * callback, reports a start with zero offsets, then issues the put and turns its success or
 * failure into a single onFinish call. This extension passes null for checkPoint and does not call
 * onPause.
 */
package app.oss

import android.net.Uri
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

/** One file's upload: started, paused, its progress, and its end (value null when it failed). */
interface UploadProgressListener {
    fun onStart(uploadId: String, content: Uri?, checkPoint: String?, offset: Long, count: Long)
    fun onPause(uploadId: String, cancelType: Int, content: Uri?, checkPoint: String?, offset: Long, count: Long)
    fun onProgress(uploadId: String, content: Uri?, checkPoint: String?, offset: Long, count: Long, errMsg: String?)
    fun onFinish(uploadId: String, value: PutObjectResult?, errMsg: String?)
}

/** Puts one object, reporting to [listener]; the object key serves as the upload id. */
fun OSS.asyncPutObject(request: PutObjectRequest, listener: UploadProgressListener): OSSAsyncTask<PutObjectResult> {
    val id = request.objectKey
    // Requests built from a file path carry no Uri, so one is made from the path to give the
    // listener a content value.
    val content = request.uploadUri ?: Uri.fromFile(java.io.File(request.uploadFilePath))
    request.setProgressCallback { _, current, total -> listener.onProgress(id, content, null, current, total, null) }
    // Reported before the put is issued, so the listener sees the start before any progress.
    listener.onStart(id, content, null, 0, 0)
    return asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) = listener.onFinish(id, result, null)

        // Either exception may be null. The client error's message is preferred, and errMsg is
        // null when neither exception is given.
        override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) =
            listener.onFinish(id, null, (clientException ?: serviceException)?.message)
    })
}
