package com.live.voice_room.bussness.juvenile.data.api

import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Juvenile mode switch. type 1 opens the mode (with a password to set when none is stored),
 * type 3 closes it with the stored password or with a phone code sent by login/sendCode.
 */
interface JuvenileApi {

    @FormUrlEncoded
    @POST("juvenile/update")
    fun updateJuvenileMode(
        @Field("type") type: Int,
        @Field("password") password: String? = null,
        @Field("code") code: String? = null
    ): Single<JuvenileModeBean>

    companion object {
        @JvmStatic
        fun getInstance(): JuvenileApi = RetrofitClient.create(JuvenileApi::class.java)
    }
}
