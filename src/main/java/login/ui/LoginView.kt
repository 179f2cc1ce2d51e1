/*
 * Login screen contract: host activity, login-button enabling and a hook for when login starts.
 */
package login.ui

import app.lifecycle.BaseView
import com.live.voice_room.bussness.login.activity.LoginMainActivity

interface LoginView : BaseView {
    val activity: LoginMainActivity
    fun setLoginButtonEnabled(enabled: Boolean)
    fun onLoginStart()
}
