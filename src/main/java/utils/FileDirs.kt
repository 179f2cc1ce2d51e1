package utils

import core.AppContextHolder
import java.io.File

/** Folders under the app's storage root (external files dir, else internal files dir). */
object FileDirs {

    @JvmStatic
    fun root(): File = AppContextHolder.context.getExternalFilesDir(null) ?: AppContextHolder.context.filesDir

    @JvmStatic
    fun createDir(path: String): File {
        val dir = File(root(), path)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
