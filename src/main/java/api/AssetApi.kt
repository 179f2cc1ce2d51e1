package api

import com.live.voice_room.main.data.bean.AssetDownloadBean
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET

/** The effect-asset configuration (version and the files to fetch). */
interface AssetApi {

    @GET("asset/config")
    fun getAssetConfig(): Single<AssetDownloadBean>

    companion object {
        @JvmStatic
        fun getInstance(): AssetApi = RetrofitClient.create(AssetApi::class.java)
    }
}
