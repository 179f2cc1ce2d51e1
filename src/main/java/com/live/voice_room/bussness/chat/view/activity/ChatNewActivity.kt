package com.live.voice_room.bussness.chat.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The chat with one user (extras "userId", "nickName"). */
class ChatNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = 0

    override fun initView() {}

    companion object {
        @JvmStatic
        fun start(context: Context, userId: String, nickName: String) {
            val intent = Intent(context, ChatNewActivity::class.java).putExtra("userId", userId).putExtra("nickName", nickName)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
