package app.upload

/** Result of an OSS upload batch: all URLs, a failure per file, and each file's progress. */
interface UploadCallback {
    fun onSuccess(urls: MutableList<String>)
    fun onError(code: Int, msg: String)
    fun onProgress(paths: List<String>, progress: Int, uri: String)

    companion object {
        const val CODE_ERROR_UPLOAD = 1001
    }
}
