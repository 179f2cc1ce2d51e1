package http

import core.AppContextHolder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Builds the app's Retrofit services on PluginManager's client and the base URL set at start-up.
 * Each *Api interface gets its accessor from here, e.g.
 * `companion object { @JvmStatic fun getInstance(): LiveApi = RetrofitClient.create(LiveApi::class.java) }`.
 * Service methods return io.reactivex.Single of the envelope's data type.
 */
object RetrofitClient {

    private var retrofit: Retrofit? = null
    private var builtFor: Pair<String, OkHttpClient>? = null
    private val services = mutableMapOf<Class<*>, Any>()

    @JvmStatic
    @Synchronized
    fun <T> create(service: Class<T>): T {
        val key = AppContextHolder.baseUrl to PluginManager.getInstance().getClient()
        if (builtFor != key) {
            retrofit = Retrofit.Builder()
                .baseUrl(key.first)
                .client(key.second)
                .addConverterFactory(EnvelopeConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            builtFor = key
            services.clear()
        }
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(service) { retrofit!!.create(service) as Any } as T
    }
}
