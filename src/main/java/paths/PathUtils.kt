package paths

/** Path helpers. */
object PathUtils {
    /** Whether the path is a content:// or file:// URI rather than a file path. */
    @JvmStatic
    fun isUri(path: String?): Boolean =
        path != null && (path.startsWith("content://") || path.startsWith("file://"))

    /** Where camera shots and crops are written. */
    @JvmStatic
    fun getOutputDir(): String = java.io.File(core.AppContextHolder.context.getExternalFilesDir(null) ?: core.AppContextHolder.context.filesDir, "picture").apply { mkdirs() }.absolutePath

    @JvmStatic
    fun getCacheDir(): String = core.AppContextHolder.context.cacheDir.absolutePath
}
