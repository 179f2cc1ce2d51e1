/*
 * Phone-code verification screen contract: host activity, error display, submitting area code,
 * number and code, and timer reset.
 */
package login.ui

import app.lifecycle.BaseView
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity

interface VerifyPhoneView : BaseView {
    val activity: VerifyPhoneCodeActivity
    fun showError()
    fun submitVerification(areaCode: String, phoneNumber: String, code: String)
    fun resetTimer()
}
