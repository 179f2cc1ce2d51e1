package com.privador.library.bean

/** A picked picture or video: local path, size and (for a video) its duration in ms. */
class ImageItem {
    var path: String? = null
    var width: Int = 0
    var height: Int = 0
    var duration: Long = 0
}
