package utils

import java.io.File

object FileUtils {

    /** Whether a file or folder exists at path. */
    @JvmStatic
    fun isFileExists(path: String): Boolean = path.isNotEmpty() && File(path).exists()
}
