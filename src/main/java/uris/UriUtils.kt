package uris

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** Turns a URI into a file path. */
object UriUtils {
    /**
     * file:// gives its path; content:// gives the media store's file path, or else a copy of the
     * content in the cache folder. An unreadable URI gives "".
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
                val index = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && c.moveToFirst() && !c.getString(index).isNullOrEmpty()) return c.getString(index)
            }
        }
        return runCatching {
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            val file = File(context.cacheDir, uri.lastPathSegment ?: "content_${System.currentTimeMillis()}")
            input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
            file.path
        }.getOrDefault("")
    }
}
