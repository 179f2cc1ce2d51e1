package com.live.voice_room.bussness.login.data.api

import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Login: a code sent to a phone, login with that code, and visitor login for this device. */
interface LoginApi {

    @FormUrlEncoded
    @POST("login/sendCode")
    fun sendCode(@Field("areaCode") areaCode: String, @Field("phone") phone: String): Single<Any?>

    @FormUrlEncoded
    @POST("login/phone")
    fun phoneLogin(
        @Field("areaCode") areaCode: String,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): Single<UserInfo>

    /** The device travels in the deviceId header. */
    @POST("login/visitor")
    fun visitorLogin(): Single<VisitorBean>

    companion object {
        @JvmStatic
        fun getInstance(): LoginApi = RetrofitClient.create(LoginApi::class.java)
    }
}
