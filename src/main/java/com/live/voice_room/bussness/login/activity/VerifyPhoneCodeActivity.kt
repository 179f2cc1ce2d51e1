/*
 * Takes the area code and phone from the extras set by start, shows them, and logs in as soon as
 * the code field reaches six characters. A successful phoneLogin saves the user in UserSession,
 * finishes LoginMainActivity through ActivityHolder and then this screen, and opens MainActivity.
 * A failure shows the error and clears the field. A sixty-second CountDownTimer keeps the resend
 * button disabled; it starts when the screen opens and restarts after each successful resend.
 */
package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.link.UserSession
import app.util.ToastUtil
import app.view.setSafeClickListener
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import login.ui.VerifyPhoneView
import me.ActivityHolder
import net.ApiObserver

/** The code sent to the phone: six digits log in; the code can be sent again when the timer ends. */
class VerifyPhoneCodeActivity : HActivity<HMvpPresenter<*>>(), VerifyPhoneView {

    /**
     * Only one timer runs at a time: resetTimer cancels the previous one before replacing it, and
     * onDestroy cancels the last one.
     */
    private var timer: CountDownTimer? = null

    override val activity: VerifyPhoneCodeActivity
        get() = this

    override fun getLayoutId(): Int = R.layout.activity_verify_phone_code

    override fun initView() {
        // Missing extras become empty strings instead of failing, so any request would carry empty
        // fields.
        val areaCode = intent.getStringExtra("areaCode") ?: ""
        val phone = intent.getStringExtra("phone") ?: ""
        findViewById<TextView>(R.id.tv_phone).text = getString(R.string.verify_code_sent_to, areaCode, phone)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The check is for exactly six, so a request goes out each time the length reaches
                // six. When showError clears the field, the length drops to zero, which does not
                // submit again.
                if (s?.length == 6) submitVerification(areaCode, phone, s.toString())
            }
        })
        findViewById<TextView>(R.id.tv_resend).setSafeClickListener {
            LoginApi.getInstance().sendCode(areaCode, phone)
                .`as`(RxTransformers.autoDisposeFor<Any?>(this))
                .subscribe(object : ApiObserver<Any?>() {
                    override fun onSuccess(t: Any?) = resetTimer()
                    override fun onError(e: HttpErrorException) = ToastUtil.show(e.message)
                })
        }
        resetTimer()
    }

    override fun submitVerification(areaCode: String, phoneNumber: String, code: String) {
        // Hides the error from the previous attempt before the new request.
        findViewById<TextView>(R.id.tv_error).visibility = View.GONE
        LoginApi.getInstance().phoneLogin(areaCode, phoneNumber, code)
            .`as`(RxTransformers.autoDisposeFor<UserInfo>(this))
            .subscribe(object : ApiObserver<UserInfo>() {
                override fun onSuccess(userInfo: UserInfo) {
                    UserSession.setRegisterLoginProcessState(true)
                    UserSession.saveUser(userInfo)
                    // LoginMainActivity is finished as well, so pressing back from MainActivity
                    // does not return to the login screen.
                    ActivityHolder.getInstance().finishActivity(LoginMainActivity::class.java)
                    MainActivity.start(this@VerifyPhoneCodeActivity)
                    finish()
                }

                override fun onError(e: HttpErrorException) = showError()
            })
    }

    override fun showError() {
        findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
        findViewById<EditText>(R.id.et_code).setText("")
    }

    override fun resetTimer() {
        val resend = findViewById<TextView>(R.id.tv_resend)
        resend.isEnabled = false
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounding up shows whole seconds left: 59,001 ms gives (59001+999)/1000 = 60, and
                // 58,000 gives 58. The label therefore counts from 60 down to 1 rather than 59 to
                // 0.
                resend.text = getString(R.string.verify_code_resend_in, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                resend.isEnabled = true
                resend.setText(R.string.verify_code_resend)
            }
        }.start()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, areaCode: String, phone: String) {
            context.startActivity(
                Intent(context, VerifyPhoneCodeActivity::class.java).putExtra("areaCode", areaCode).putExtra("phone", phone)
            )
        }
    }
}
