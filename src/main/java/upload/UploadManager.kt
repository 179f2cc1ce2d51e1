/*
 * Uploads local files or content URIs to a Tencent COS bucket using temporary credentials from the
 * upload token API, and reports the resulting object URLs. uploadFiles records the batch time and
 * callback and fetches a token when none is held or it has expired. uploadToBucket then builds the
 * TransferManager on first use, and uploadAll starts one task per path. The token is shared state
 * that supplies the region, bucket, URL prefix and, through CredentialProvider, the keys. The
 * success callback fires once, after every task in the batch has succeeded.
 */
package upload

import android.net.Uri
import api.ApiHolder
import core.AppContextHolder
import callback.UploadCallback
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.vlive.module_common_business.upload.data.bean.TokenBean
import net.ApiObserver
import app.util.Logger
import app.util.PreferenceStore
import app.util.TimeUtils
import java.text.MessageFormat
import java.util.ArrayList

class UploadManager {
    /**
     * Built once, on the first upload, from the token's endpoint at that moment.
     */
    private var transferManager: TransferManager? = null
    private var uploadCallback: UploadCallback? = null
    private var token: TokenBean? = null
    /**
     * Batch time from the latest uploadFiles call; it becomes part of every object key.
     */
    private var lastUploadTime: Long = 0
    /**
     * Cleared at the start of each batch and refilled with that batch's tasks.
     */
    private val uploadTasks: MutableList<COSXMLUploadTask> = ArrayList()

    object SingletonHolder {
        val instance = UploadManager()
    }

    /**
     * Reads the token at fetch time, so credentials follow the most recently set token.
     */
    inner class CredentialProvider : BasicLifecycleCredentialProvider() {
        /**
         * Start time is 0 and expiry is timeOut divided by 1000, so timeOut is treated as
         * milliseconds, matching the check in uploadFiles; e.g. 1700000 ms gives 1700 s. A missing
         * token yields null keys and expiry 0.
         */
        public override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            return SessionQCloudCredentials(
                token?.keyId,
                token?.keySecret,
                token?.sToken,
                0,
                (token?.timeOut ?: 0L) / 1000
            )
        }
    }

    private fun initTransferManager() {
        val credentialProvider = CredentialProvider()
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(token?.endpoint)
            .isHttps(true)
            .builder()

        val cosService = CosXmlService(AppContextHolder.context, serviceConfig, credentialProvider)
        transferManager = TransferManager(cosService, TransferConfig.Builder().build())
    }


    private fun uploadToBucket(
        localPath: List<String>,
        filesName: String,
        time: Long,
        curCallback: UploadCallback?,
        type: Int
    ) {
        if (transferManager == null) {
            initTransferManager()
        }
        uploadAll(localPath, filesName, token?.bucket ?: "", type)
    }

    private fun uploadAll(
        localPath: List<String>,
        filesName: String,
        bucketName: String,
        type: Int
    ) {
        // Counts successful tasks across the batch; every path must succeed before onSuccess
        // fires.
        var successCount = 0
        val urls = ArrayList<String>()
        uploadTasks.clear()

        for (path in localPath) {
            var task: COSXMLUploadTask? = null
            // The suffix runs from the last dot, or from the last slash when the path has no dot,
            // and keeps at most its last five characters: clip.jpeg keeps .jpeg, while movie.mpeg4
            // keeps mpeg4.
            val separator = if (path.contains(".")) "." else "/"
            var suffix = path.substring(path.lastIndexOf(separator))
            if (suffix.length > 5) suffix = suffix.substring(suffix.length - 5)
            // type 3 uploads get an .mp4 extension when the path has none
            if (type == 3 && !suffix.contains(".")) {
                suffix = "$suffix.mp4"
            }

            // The parts are joined with no separators: img/, 100, 1700, 0 and .jpg give
            // img/10017000.jpg. Because indexOf finds the first match, duplicate paths share an
            // index.
            var cosPath = filesName + lastUploadTime + System.currentTimeMillis() + localPath.indexOf(path) + suffix

            // Log uploads replace that key with a folder named by TimeUtils.formatHour of the
            // current time.
            if ("logs/app/" == filesName) {
                if (path.contains("agorasdk")) {
                    // The name combines the file's base name, today's date with dashes removed and
                    // the stored deviceId.
                    val logName = MessageFormat.format(
                        "android{0}{1}{2}.log",
                        path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")),
                        TimeUtils.formatDate(System.currentTimeMillis()).replace(Regex("-"), ""),
                        PreferenceStore.getInstance().getString("deviceId")
                    )
                    cosPath = "logs/app/" + TimeUtils.formatHour(
                        System.currentTimeMillis(),
                        false
                    ) + "/" + logName
                } else {
                    // Other logs keep their own file name; the substring starts at the last slash,
                    // which supplies the folder separator.
                    cosPath = ("logs/app/" + TimeUtils.formatHour(
                        System.currentTimeMillis(),
                        false
                    )) + path.substring(path.lastIndexOf("/"))
                }
            }

            // URLs are collected in path order before any upload finishes, so onSuccess receives
            // them in the caller's order.
            urls.add(token?.prefixUrl + cosPath)
            Logger.info("cos 上传文件名", token?.prefixUrl + cosPath)

            if (path.startsWith("content://")) {
                task = transferManager?.upload(bucketName, cosPath, Uri.parse(path), null)
            } else {
                task = transferManager?.upload(bucketName, cosPath, path, null)
            }

            task?.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                    successCount++
                    if (successCount == localPath.size) {
                        uploadCallback?.onSuccess(urls)
                    }
                }

                override fun onFail(
                    request: CosXmlRequest?,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    // Reports the failing path through the current callback; each failed task
                    // reports separately, and onSuccess never fires for that batch.
                    uploadCallback?.onFailure(0, path)
                }
            })
            uploadTasks.add(task!!)
        }
    }

    /**
     * Also called after a token refresh; passing null forces a fetch on the next upload.
     */
    fun setToken(tokenBean: TokenBean?) {
        this.token = tokenBean
    }

    fun uploadFiles(localPath: List<String>?, filesName: String, time: Long, curCallback: UploadCallback?, type: Int) {
        // A null or empty list reports failure with code 0 and then throws.
        if (localPath.isNullOrEmpty()) {
            curCallback?.onFailure(0, "")
            throw IllegalArgumentException("localPath is null or empty!!")
        }

        // Stored before the token check, because the refresh path uploads asynchronously and reads
        // these later.
        lastUploadTime = time
        uploadCallback = curCallback

        // Refreshes when no token is held or its timeOut, in milliseconds, is not later than now.
        if (token == null || token!!.timeOut <= System.currentTimeMillis()) {
            ApiHolder.getApi().getUploadToken().compose(RxTransformers.singleTransformer())
                .subscribe(object : ApiObserver<TokenBean>() {
                    override fun onError(e: HttpErrorException) {
                        // The callback gets the HTTP error code and message, and nothing is
                        // uploaded.
                        curCallback?.onFailure(e.code, e.message ?: "")
                    }

                    override fun onSuccess(t: TokenBean) {
                        setToken(t)
                        uploadToBucket(localPath, filesName, time, curCallback, type)
                    }
                })
        } else {
            uploadToBucket(localPath, filesName, time, curCallback, type)
        }
    }

    companion object {
        val instance: UploadManager
            get() = SingletonHolder.instance
    }
}
