/*
 * Retrofit service interface: getInstance asks RetrofitClient for an implementation on each call,
 * and getUpdate's GET app/update is resolved against that client's base URL.
 */
package repository

import com.live.voice_room.main.data.bean.Update
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET

/** App-wide API calls. */
interface AppRepository {

    @GET("app/update")
    fun getUpdate(): Single<Update>

    companion object {
        @JvmStatic
        fun getInstance(): AppRepository = RetrofitClient.create(AppRepository::class.java)
    }
}
