/*
 * Retrofit declarations for the two upload-token requests, each emitting one TokenBean; getApi
 * returns the service as RetrofitClient.create builds it.
 */
package api

import com.vlive.module_common_business.upload.data.bean.TokenBean
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET

/** Upload-token calls: COS credentials and OSS credentials. */
interface ApiHolder {

    @GET("upload/token")
    fun getUploadToken(): Single<TokenBean>

    @GET("upload/ossToken")
    fun getOssToken(): Single<TokenBean>

    companion object {
        @JvmStatic
        fun getApi(): ApiHolder = RetrofitClient.create(ApiHolder::class.java)
    }
}
