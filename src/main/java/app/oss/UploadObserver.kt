package app.oss

import app.upload.UploadCallback
import com.privador.library.util.http.HttpErrorException
import com.vlive.module_common_business.upload.data.bean.TokenBean
import net.ApiObserver

/** Takes a fresh OSS token, then carries on with the upload that waited for it. */
class UploadObserver(
    private val callback: UploadCallback?,
    private val uploader: OssUploader,
    private val localPath: List<String>,
    private val filesName: String,
    private val timestamp: Long,
    private val fileType: Int
) : ApiObserver<TokenBean>() {

    override fun onSuccess(t: TokenBean) {
        uploader.updateToken(t)
        uploader.uploadFiles(localPath, filesName, timestamp, callback, fileType)
    }

    override fun onError(e: HttpErrorException) {
        callback?.onError(e.code, e.message ?: "")
    }
}
