/*
 * Handles the visitor login response: a failure goes to the callback as code and message, and a
 * success fills UserSession with the IM password, the localized visitor nickname and the user ID.
 */
package app.effects

import com.privador.library.util.http.HttpErrorException
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.nanjg.nfgy.R
import app.link.UserSession
import app.util.ResourceStrings
import net.ApiObserver

/**
 * 游客登录 API 响应处理
 */
internal class VisitorLoginObserver(
    private val callback: VisitorLogin.VisitorLoginCallback,
    private val login: VisitorLogin
) : ApiObserver<VisitorBean>() {

    override fun onError(e: HttpErrorException?) {
        callback.onFailure(e!!.code, e.message!!)
    }

    override fun onSuccess(bean: VisitorBean?) {
        UserSession.imPassword = bean!!.imPassword
        UserSession.nickname = ResourceStrings.getString(R.string.visitor)
        UserSession.setUserId(bean.userId)
        // Runs last, so the login flow continues with the session already filled.
        VisitorLogin.handleLoginSuccess(login, callback)
    }
}
