package com.live.voice_room.bussness.pay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/**
 * Stand-in for the diamond recharge (billing) screen, whose store purchase can't be had here: it
 * buys nothing and answers every recharge as unpaid.
 */
class RechargeMasonryNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = 0

    override fun initView() {
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.recharge_unpaid)
        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, RechargeMasonryNewActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
