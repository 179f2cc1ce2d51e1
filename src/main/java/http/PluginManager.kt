package http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The one OkHttp client of the app, carrying the interceptors registered at start-up. */
class PluginManager private constructor() {

    private val interceptors = mutableListOf<Interceptor>()
    private var client: OkHttpClient? = null

    /** Replaces the registered interceptors; they run in the list's order. */
    @Synchronized
    fun register(list: List<Interceptor>) {
        interceptors.clear()
        interceptors.addAll(list)
        client = null
    }

    @Synchronized
    fun getClient(): OkHttpClient {
        return client ?: OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build().also { client = it }
    }

    companion object {
        private val instance = PluginManager()

        @JvmStatic
        fun getInstance(): PluginManager = instance
    }
}
