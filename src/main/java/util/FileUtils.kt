package util

import java.io.File

object FileUtils {

    /** Deletes everything inside dir; dir itself stays. */
    @JvmStatic
    fun clearDirectory(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
