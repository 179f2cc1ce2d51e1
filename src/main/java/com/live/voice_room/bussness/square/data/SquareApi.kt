package com.live.voice_room.bussness.square.data

import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.Square
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The square's API: the feed, the topics and publishing a post. */
interface SquareApi {

    @GET("square/list")
    fun getSquareList(@Query("page") page: Int): Single<List<Square>>

    @GET("square/labels")
    fun getLabels(): Single<MutableList<LabelBean>>

    /** publishType 1 pictures, 2 voice, 3 video, 4 text; media are the uploaded URLs, comma separated. */
    @FormUrlEncoded
    @POST("square/publish")
    fun publish(
        @Field("content") content: String, @Field("labelName") labelName: String, @Field("publishType") publishType: Int,
        @Field("media") media: String, @Field("voiceDuration") voiceDuration: Int, @Field("price") price: Int
    ): Single<Square>

    companion object {
        @JvmStatic
        fun getInstance(): SquareApi = RetrofitClient.create(SquareApi::class.java)
    }
}
