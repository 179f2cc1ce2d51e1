package com.live.voice_room.bussness.user.userInfo.data

import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** A user's profile, fans and gift wall. */
interface UserApi {

    @GET("user/info")
    fun getUserInfo(@Query("userId") userId: Long): Single<UserInfo>

    /** A page of the user's fans, highest contribution first. */
    @GET("user/fansRank")
    fun getFansRankList(
        @Query("userId") userId: Long,
        @Query("type") type: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Single<FansRankListResult>

    @GET("user/giftWall")
    fun getGift(@Query("userId") userId: Long): Single<GiftWall>

    /** Who gave the user this gift, most first. */
    @GET("user/giftRank")
    fun getGiftRank(@Query("userId") userId: String, @Query("giftId") giftId: Long): Single<FansRankListResult>

    companion object {
        @JvmStatic
        val instance: UserApi
            get() = RetrofitClient.create(UserApi::class.java)
    }
}
