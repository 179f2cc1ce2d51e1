package interceptor

import app.link.UserSession
import okhttp3.Interceptor
import okhttp3.Response

/** A reply of HTTP 401 means the session's token is no longer accepted: the session is cleared. */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401 && UserSession.isLoggedIn) {
            UserSession.clearUserData()
        }
        return response
    }
}
