package app.core

import com.nanjg.nfgy.R

/** Toast texts for saving an image. */
object SaveMessages {
    @JvmField val saveFailed = R.string.save_failed
    @JvmField val saveSucceeded = R.string.save_succeeded
}
