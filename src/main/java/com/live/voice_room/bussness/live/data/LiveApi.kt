package com.live.voice_room.bussness.live.data

import com.live.voice_room.bussness.live.data.bean.FreeGiftInfo
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveRankItem
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The live-room API. */
interface LiveApi {

    /** The room's info on entering it. */
    @GET("live/room/info")
    fun getRoomInfo(@Query("roomId") roomId: Long): Single<LiveRoomInfo>

    /** The open rooms of the live centre. */
    @GET("live/room/list")
    fun getLiveRoomList(): Single<List<LiveRoomInfo>>

    /** The rooms before and after this one, for swiping. */
    @GET("live/room/handover")
    fun getLiveHandoverList(@Query("roomId") roomId: Long): Single<LiveHandoverList>

    @GET("live/room/guild")
    fun guildRoomInfo(@Query("roomId") roomId: Long): Single<VideoGuildRoomInfo>

    /** rankType 1 day, 2 week, 3 month, 4 scene; rankTypeVp 1 popularity, else contribution. */
    @GET("live/rank")
    fun getLiveRankList(
        @Query("roomId") roomId: Long,
        @Query("rankType") rankType: Int,
        @Query("rankTypeVp") rankTypeVp: Int,
    ): Single<List<LiveRankItem>>

    @GET("live/freeGift")
    fun getFreeGiftInfo(): Single<FreeGiftInfo>

    /** Tells the server the user's personalized look (frame, medals) changed since entering. */
    @FormUrlEncoded
    @POST("live/room/personalized")
    fun syncPersonalizedInfo(@Field("roomId") roomId: Long): Single<Any>

    /** The anchor opens the room. */
    @FormUrlEncoded
    @POST("live/anchor/start")
    fun startLive(@Field("roomId") roomId: Long): Single<LiveRoomInfo>

    /** 1 while the room is open. */
    @GET("live/anchor/check")
    fun checkLive(@Query("roomId") roomId: Long): Single<Int>

    companion object {
        @JvmStatic
        fun getInstance(): LiveApi = RetrofitClient.create(LiveApi::class.java)
    }
}
