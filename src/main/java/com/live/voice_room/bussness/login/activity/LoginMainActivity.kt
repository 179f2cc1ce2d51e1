/*
 * A login screen with two paths. The phone path keeps the login button disabled until at least six
 * characters are typed. It then sends a code for the stored area code and the number, and on
 * success opens VerifyPhoneCodeActivity, which finishes this screen after a successful phone
 * login. The visitor path runs VisitorLogin, and on success opens MainActivity and finishes. The
 * button is also disabled while a send is pending and re-enabled when either answer arrives.
 */
package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.effects.VisitorLogin
import app.link.UserSession
import app.util.ToastUtil
import app.view.setSafeClickListener
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import login.ui.LoginView
import net.ApiObserver

/** The login screen: a phone number gets a code (entered on the next screen), or a visitor login. */
class LoginMainActivity : HActivity<HMvpPresenter<*>>(), LoginView {

    override val activity: LoginMainActivity
        get() = this

    override fun getLayoutId(): Int = R.layout.activity_login_main

    override fun initView() {
        val phoneEt = findViewById<EditText>(R.id.et_phone)
        // The area code is read once for display here; the same UserSession.isoNum is read again
        // on each tap when the code is sent.
        findViewById<TextView>(R.id.tv_area_code).text = "+" + UserSession.isoNum
        setLoginButtonEnabled(false)
        phoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This is only a length check: "123456" enables the button and "12345" disables
                // it, whatever the characters are.
                setLoginButtonEnabled((s?.length ?: 0) >= 6)
            }
        })
        findViewById<TextView>(R.id.tv_login).setSafeClickListener {
            // onLoginStart disables the button before the request, so another tap cannot send a
            // second code until one of the callbacks enables the button again.
            onLoginStart()
            val areaCode = UserSession.isoNum.toString()
            val phone = phoneEt.text.toString()
            LoginApi.getInstance().sendCode(areaCode, phone)
                .`as`(RxTransformers.autoDisposeFor<Any?>(this))
                .subscribe(object : ApiObserver<Any?>() {
                    override fun onSuccess(t: Any?) {
                        setLoginButtonEnabled(true)
                        VerifyPhoneCodeActivity.start(this@LoginMainActivity, areaCode, phone)
                    }

                    override fun onError(e: HttpErrorException) {
                        setLoginButtonEnabled(true)
                        ToastUtil.show(e.message)
                    }
                })
        }
        findViewById<TextView>(R.id.tv_visitor).setSafeClickListener {
            VisitorLogin().login(object : VisitorLogin.VisitorLoginCallback {
                override fun onSuccess() {
                    MainActivity.start(this@LoginMainActivity)
                    finish()
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtil.show(msg)
                }
            })
        }
    }

    override fun setLoginButtonEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_login).isEnabled = enabled
    }

    override fun onLoginStart() {
        setLoginButtonEnabled(false)
        ToastUtil.show(R.string.login_code_sending)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, LoginMainActivity::class.java)
            // A non-Activity context has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start the screen from it.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
