/*
 * Retrofit interface for the chat history. getMessages sends GET chat/messages with the userId
 * query and emits the list once; getInstance builds the client through RetrofitClient.
 */
package com.live.voice_room.bussness.chat.data

import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** The chat history with one user. */
interface ChatApi {

    @GET("chat/messages")
    fun getMessages(@Query("userId") userId: String): Single<List<MessageInfo>>

    companion object {
        @JvmStatic
        fun getInstance(): ChatApi = RetrofitClient.create(ChatApi::class.java)
    }
}
