/*
 * Declares the Retrofit call that fetches every wearable medal as one list; getInstance builds the
 * proxy through RetrofitClient.create each time it is called.
 */
package com.live.voice_room.bussness.user.personalized.data

import com.live.voice_room.bussness.personalized.data.bean.PersonalizedMadel
import http.RetrofitClient
import io.reactivex.Single
import retrofit2.http.GET

/** Personalisation: the medals users can wear. */
interface PersonalizedApi {

    @GET("personalized/medal/all")
    fun getAllMadel(): Single<List<PersonalizedMadel>>

    companion object {
        @JvmStatic
        fun getInstance(): PersonalizedApi = RetrofitClient.create(PersonalizedApi::class.java)
    }
}
