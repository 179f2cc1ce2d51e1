package com.live.voice_room.bussness.user.userInfo.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.link.UserSession
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** A user's main page (extra "userId"; the current user's when started without one). */
class UserMainActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = 0

    override fun initView() {}

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, userId: Long = UserSession.userId) {
            val intent = Intent(context, UserMainActivity::class.java).putExtra("userId", userId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
