package com.live.voice_room

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** Posts to the stand-in backend as another user or the server would, e.g. an IM message. */
fun post(path: String, vararg params: Pair<String, Any>) {
    val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second.toString()) } }.build()
    OkHttpClient().newCall(Request.Builder().url(System.getProperty("api.url") + path).post(body).build()).execute().close()
}
