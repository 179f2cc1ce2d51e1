package app.effects

import com.live.voice_room.bussness.login.data.api.LoginApi
import com.privador.library.util.rx.RxTransformers

/** Logs this device in as a visitor; the session values are stored by VisitorLoginObserver. */
class VisitorLogin {

    interface VisitorLoginCallback {
        fun onSuccess()
        fun onFailure(code: Int, msg: String)
    }

    fun login(callback: VisitorLoginCallback) {
        LoginApi.getInstance().visitorLogin()
            .`as`(RxTransformers.autoDisposeCurrent())
            .subscribe(VisitorLoginObserver(callback, this))
    }

    companion object {
        @JvmStatic
        fun handleLoginSuccess(login: VisitorLogin, callback: VisitorLoginCallback) {
            callback.onSuccess()
        }
    }
}
