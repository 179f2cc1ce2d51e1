package com.live.voice_room.bussness.user.userInfo.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** A user's page (plain: shows whose page it is; the user area completes it). */
class UserMainActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.activity_user_main

    override fun initView() {
        findViewById<TextView>(R.id.tv_user_title).text = getString(R.string.user_main_title, intent.getLongExtra("userId", 0L))
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, userId: Long) {
            if (context == null) return
            val intent = Intent(context, UserMainActivity::class.java).putExtra("userId", userId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
