package callback

/** Result of an upload batch: all URLs, or a failure per file. */
interface UploadCallback {
    fun onSuccess(urls: List<String>)
    fun onFailure(code: Int, msg: String)
}
