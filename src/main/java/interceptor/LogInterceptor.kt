package interceptor

import app.util.Logger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request's method, URL, reply code and time taken. */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        Logger.log("http", "${request.method} ${request.url} -> ${response.code} (${System.currentTimeMillis() - start} ms)")
        return response
    }
}
