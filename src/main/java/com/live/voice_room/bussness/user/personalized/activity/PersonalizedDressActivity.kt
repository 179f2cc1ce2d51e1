package com.live.voice_room.bussness.user.personalized.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The dress-up (personalised decoration) screen. */
class PersonalizedDressActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = 0

    override fun initView() {}

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, PersonalizedDressActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
