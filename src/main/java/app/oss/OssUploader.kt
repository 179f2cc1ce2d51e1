/*
 * Uploads local files or content URIs to Alibaba Cloud OSS with STS credentials, through one
 * shared instance reached via uploader. uploadFiles stores the caller's callback and timestamp,
 * then either fetches a token through the API (handing on to UploadObserver) or goes straight to
 * uploadWithBucket. uploadWithBucket lazily builds the OSS client from the current token and
 * starts one async put per path. The client, token, callback and timestamp are shared instance
 * state, and updateToken drops the client whenever the token changes or nears expiry, so the next
 * upload rebuilds it.
 */
package app.oss

import android.net.Uri
import api.ApiHolder
import core.AppContextHolder
import app.upload.UploadCallback
import app.util.Logger
import app.util.PreferenceStore
import app.util.TimeUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.privador.library.util.rx.RxTransformers
import com.vlive.module_common_business.upload.data.bean.TokenBean
import java.text.MessageFormat

/**
 * 上传OSS
 */

class OssUploader {
    private var client: OSS? = null
    private var token: TokenBean? = null
    private var callback: UploadCallback? = null
    private var timestamp: Long = 0L
    /**
     * Holds the tasks of the latest batch only, because each buildUploadTasks call clears it
     * first.
     */
    private val uploadTasks = mutableListOf<OSSAsyncTask<PutObjectResult>>()

    companion object {

        /** 获取单例引用  */
        val uploader: OssUploader
            get() = Holder.uploader
    }

    private object Holder {
        /**
         * The private object is created on first access, so the single OssUploader comes into
         * existence when uploader is first read.
         */
        var uploader = OssUploader()
    }

    /**
     * Reads the current token's keys and endpoint, so a token must be set before this runs.
     * Timeouts are 15 s, with up to 5 parallel requests and 2 retries.
     */
    private fun initClient() {
        val credential =
            OSSStsTokenCredentialProvider(token?.keyId, token?.keySecret, token?.sToken)
        val config: ClientConfiguration = ClientConfiguration().apply {
            connectionTimeout = 15000
            socketTimeout = 15000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }

        client =
            OSSClient(
                AppContextHolder.context,
                token?.endpoint,
                credential,
                config
            )
    }

    //设置token
    fun updateToken(token: TokenBean?) {
        // != uses equals, so a token that is not equal to the stored one discards the built
        // client.
        if (this.token != token) {
            client = null
        } else {
            // 距离过期不足2分钟时重建客户端
            if ((this.token?.timeOut ?: 0L).minus(120000) <= System.currentTimeMillis()) {
                client = null
            }
        }
        this.token = token
    }

    /**
     * 本地多个图片文件上传
     *
     * @param localPath
     * 文件的本地路径
     */
    fun uploadFiles(
        localPath: List<String>?,
        filesName: String,
        timestamp: Long,
        callback: UploadCallback?,
        fileType: Int = 0
    ) {
        // A null or empty list reports onError(0, "") and then still throws, so callers receive
        // both.
        if (localPath == null || localPath.isEmpty()) {
            callback?.onError(0, "")
            throw IllegalArgumentException("localPath is null or empty!!")
        } else {
            this.timestamp = timestamp
            this.callback = callback
            // There is no two-minute margin here: a token is refetched only when it is missing or
            // already past timeOut.
            if (token == null || (token?.timeOut ?: 0L) <= System.currentTimeMillis()) {
                client = null
                ApiHolder.getApi().getOssToken()
                    .compose(RxTransformers.singleTransformer())
                    .subscribe(UploadObserver(callback, this, localPath, filesName, timestamp, fileType))
            } else {
                uploadWithBucket(localPath, filesName, timestamp, callback, fileType)
            }
        }
    }

    private fun uploadWithBucket(
        localPath: List<String>,
        filesName: String,
        timestamp: Long,
        callback: UploadCallback?,
        fileType: Int
    ) {
        if (client == null) initClient()
        // A token without a bucket yields an empty bucket name.
        buildUploadTasks(localPath, filesName, token?.bucket ?: "", fileType)
    }


    /**
     * 组建文件上传任务
     * @param localPaths List<String>
     * @param filesName String
     * @param bucket String
     * @param fileType Int
     */
    private fun buildUploadTasks(
        localPaths: List<String>,
        filesName: String,
        bucket: String,
        fileType: Int
    ) {
        var successCount = 0//成功数量
        val successList = mutableListOf<String>()
        // The batch reports to its own caller and timestamp, even when another upload starts meanwhile.
        val callback = this.callback
        val timestamp = this.timestamp
        var failed = false
        uploadTasks.clear()
        var endWith = ""
        var filePath: String
        // Example: "/sdcard/pic.jpeg" is cut at the first dot to ".jpeg". A path without dots is
        // cut at its first slash, and endWith keeps at most the last five characters. With
        // fileType 3 and no dot in those characters, ".mp4" is appended.
        for (path in localPaths) {
            // 选择本地文件上传
            val cut =  if (path.contains(".") ) "." else "/"
            val fileName =
                path.substring(path.indexOf(cut))
            endWith = if (fileName.length > 5) fileName.substring(fileName.length - 5) else fileName
            if (fileType == 3 && !endWith.contains(".")) {
                endWith += ".mp4"
            }

            // The key is filesName + timestamp + current millis + index + endWith, so "img/", 5,
            // 100, 0 and ".jpg" give "img/51000.jpg". indexOf returns the first match, so
            // duplicate paths share an index.
            filePath =
                "$filesName$timestamp${System.currentTimeMillis()}${localPaths.indexOf(path)}$endWith"

            // Under logs/app/ the key becomes an hour directory plus a name. agorasdk logs are
            // named android + uid + formatted date without dashes + deviceId, and other files keep
            // their path from the first slash.
            if (filesName == "logs/app/") {
                if (path.contains("agorasdk")) { //上传声网日志
                    val time = TimeUtils.formatDate(System.currentTimeMillis()).replace("-", "")
                    val uid = path.substring(path.indexOf("/") + 1, path.indexOf("."))
                    val deviceId = PreferenceStore.getInstance().getString("deviceId")
                    val name = MessageFormat.format("android{0}{1}{2}.log", uid, time, deviceId)
                    val hourDir = TimeUtils.formatHour(System.currentTimeMillis(), false)
                    filePath = "$filesName$hourDir/$name"
                } else {
                    val hourDir = TimeUtils.formatHour(System.currentTimeMillis(), false)
                    val name = path.substring(path.indexOf("/"))
                    filePath = "$filesName$hourDir$name"
                }
            }

            //记录成功url
            successList.add("${token?.prefixUrl}$filePath")

            Logger.log("Oss Tag", "${token?.prefixUrl}$filePath")
            val request= if(path.startsWith("content://")) {
                PutObjectRequest(bucket, filePath, Uri.parse(path))
            }else PutObjectRequest(bucket, filePath, path)

            val task = client?.asyncPutObject(request, object : UploadProgressListener {
                override fun onStart(
                    uploadId: String,
                    content: Uri?,
                    checkPoint: String?,
                    offset: Long,
                    count: Long
                ) { //上传开始

                }

                override fun onPause(
                    uploadId: String,
                    cancelType: Int,
                    content: Uri?,
                    checkPoint: String?,
                    offset: Long,
                    count: Long
                ) { //上传暂停

                }

                override fun onProgress(
                    uploadId: String,
                    content: Uri?,
                    checkPoint: String?,
                    offset: Long,
                    count: Long,
                    errMsg: String?
                ) {//上传进度
                    // Per-file percentage: offset 512 of count 2048 gives 25. Each report carries
                    // the whole localPaths list rather than the single file.
                    val mProgress =
                        (offset.toFloat() / count.toFloat() * 100).toInt() // 文件总的上传进度

                    callback?.onProgress(
                        localPaths, mProgress, content.toString()
                    )
                }

                override fun onFinish(
                    uploadId: String,
                    value: PutObjectResult?,
                    errMsg: String?
                ) { //上传结束
                    // This counter increments for failed tasks too, and every failure reports
                    // onError separately. onSuccess fires only if no task of the batch failed.
                    successCount++
                    if (value == null) {
                        // One failure blocks the later onSuccess for this batch, since failed is
                        // never reset inside it.
                        failed = true
                        callback?.onError(
                            UploadCallback.CODE_ERROR_UPLOAD,
                            "$errMsg➡$timestamp"
                        )
                    } else if (successCount == (localPaths.size) && !failed) { //上传成功
                        // The URLs follow localPaths order because they were added before the puts
                        // started. The counter and list are reset after reporting.
                        callback?.onSuccess(successList) //返回文件的URL
                        successCount = 0
                        successList.clear()
                    }
                }
            })
            // After the loop, uploadTasks holds one started task per path of this batch.
            uploadTasks.add(task!!)
        }
    }
}
