package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The login screen (its login flows come with the login area). */
class LoginMainActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.activity_login_main

    override fun initView() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, LoginMainActivity::class.java)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
