package com.live.voice_room.bussness.user.nobleCenter.data

import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The noble tiers: what a tier gives the current user, and buying one. */
interface NobleCenterApi {

    @GET("noble/info")
    fun noble(@Query("type") type: Int): Single<NobleType>

    /** Buys (opens or renews) a tier; the reply is the tier as the user now holds it. */
    @FormUrlEncoded
    @POST("noble/open")
    fun open(@Field("type") type: Int, @Field("id") id: Long): Single<NobleType>

    companion object {
        @JvmStatic
        fun getInstance(): NobleCenterApi = RetrofitClient.create(NobleCenterApi::class.java)
    }
}
