/*
 * Rewrites each outgoing OkHttp request before it is sent. Any newSign header is taken out and
 * merged with the session token into a single token header. A deviceId header is added when one is
 * known, an rd header carries the current time in milliseconds, and the User-Agent is replaced
 * with one built from the device.
 */
package net.fenroto

import app.link.UserSession
import app.util.DeviceUtils
import app.util.EmulatorUtils
import core.AppContextHolder
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    /**
     * Built once for each interceptor: device model, OS version, fixed text and whether the device
     * is detected as an emulator.
     */
    private val userAgent = DeviceUtils.getDeviceModel()+"; Android "+DeviceUtils.getOsVersion()+"; 2025-10-31 18:52:36; Emulator=${EmulatorUtils.isEmulator(AppContextHolder.context)}";

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        var newSign = ""
        // Take the sign out of the request headers; it is sent inside the token header instead
        request.headers.let { headers ->
            for (name in headers.names()) {
                // Only the first header named newSign is read; removeHeader drops every header
                // with that name.
                if ("newSign" == name) {
                    newSign = headers[name].toString()
                    requestBuilder.removeHeader("newSign")
                    break
                }
            }
        }
        // With a token "abc" and a sign "s1" the header becomes "abc|s1"; with no token it is
        // "s1|s1".
        var token: String = UserSession.getToken()
        // Without a token the sign fills both parts of the header
        if (token.isNullOrEmpty()) {
            newSign?.let {
                token = it+"|"+it;
            };
        }else{
            newSign?.let {
                token+="|"+it;
            };
        }
        requestBuilder.header("token", token)
        val deviceId = UserSession.deviceId
        if (deviceId!=null && deviceId.isNotEmpty()) {
            requestBuilder.header("deviceId",deviceId)
        }
        // Gets a new value for every request, since it is read at intercept time.
        requestBuilder.header("rd", System.currentTimeMillis().toString())
        requestBuilder.removeHeader("User-Agent").header("User-Agent", userAgent)
        return chain.proceed(requestBuilder.build())
    }
}
