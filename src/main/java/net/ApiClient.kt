package net

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.data.bean.MainRank
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** The main screen's API: rank lists and search. */
interface ApiClient {

    /** dataType 1 day, 2 week, 3 month; pageType picks the list; pageIndex 1 this period, 2 the one before. */
    @GET("rank/list")
    fun getRankList(@Query("dataType") dataType: Int, @Query("pageType") pageType: Int, @Query("pageIndex") pageIndex: Int): Single<MainRank>

    @GET("search/user")
    fun searchUser(@Query("keyword") keyword: String): Single<List<UserInfo>>

    @GET("search/room")
    fun searchRoom(@Query("keyword") keyword: String): Single<List<LiveRoomInfo>>

    companion object {
        @JvmStatic
        fun getService(): ApiClient = RetrofitClient.create(ApiClient::class.java)
    }
}
