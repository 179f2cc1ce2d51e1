package paths

/** Path helpers. */
object PathUtils {
    /** Whether the path is a content:// or file:// URI rather than a file path. */
    @JvmStatic
    fun isUri(path: String?): Boolean =
        path != null && (path.startsWith("content://") || path.startsWith("file://"))
}
