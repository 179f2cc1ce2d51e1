package com.privador.library.ui.common.web

/** A navigation request from a web page: state code, then a user/room id, a gender (or extra number) and a path. */
data class JsDataVo(val state: Int, val userId: Long, val gender: Int, val path: String)
