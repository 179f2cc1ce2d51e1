package friend

import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** Friends: the users who asked to be the current user's friends. */
interface FriendApi {

    @GET("friend/apply/list")
    fun getApplyList(@Query("page") page: Int, @Query("size") size: Int): Single<SearchUserBean>

    companion object {
        @JvmStatic
        fun getApi(): FriendApi = RetrofitClient.create(FriendApi::class.java)
    }
}
