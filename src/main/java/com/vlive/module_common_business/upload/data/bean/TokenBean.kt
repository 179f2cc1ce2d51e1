package com.vlive.module_common_business.upload.data.bean

/** Temporary upload credentials; timeOut is when they expire (epoch ms). */
data class TokenBean(
    var keyId: String? = null,
    var keySecret: String? = null,
    var sToken: String? = null,
    var timeOut: Long = 0,
    var endpoint: String? = null,
    var bucket: String? = null,
    var prefixUrl: String? = null
)
