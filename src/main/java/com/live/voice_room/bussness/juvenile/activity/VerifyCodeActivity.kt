/*
 * Lets a user who has forgotten the juvenile-mode password close the mode with a phone code. The
 * send button asks the login API to send a code to the session's country code and phone. The
 * confirm button reads the typed code and passes the close request, together with an error
 * callback, to JuvenileModePassActivity.submit.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.link.UserSession
import app.view.setSafeClickListener
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** Forgotten juvenile password: a code sent to the account's phone closes the mode. */
class VerifyCodeActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.juvenile_activity_verify_code

    override fun initView() {
        findViewById<TextView>(R.id.tvSend).setSafeClickListener {
            // Nothing is done with a successful send. autoDisposeFor binds the request to this
            // screen's lifecycle.
            LoginApi.getInstance().sendCode(UserSession.isoNum.toString(), UserSession.getPhone())
                .`as`(RxTransformers.autoDisposeFor<Any?>(this))
                .subscribe(object : ApiObserver<Any?>() {
                    override fun onSuccess(t: Any?) {}
                })
        }
        findViewById<TextView>(R.id.tvConfirm).setSafeClickListener {
            // The code is sent as typed, without trimming. An empty field sends an empty code.
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            JuvenileModePassActivity.submit(this, JuvenileApi.getInstance().updateJuvenileMode(3, code = code)) {
                // The text that submit passes back is shown under the field. Nothing here hides it
                // again.
                findViewById<TextView>(R.id.tvError).apply {
                    text = it
                    visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VerifyCodeActivity::class.java))
        }
    }
}
