package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.live.voice_room.main.view.fragment.LiveCenterFragment
import com.live.voice_room.main.widget.LiveCenterView
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.JuvenilePlayTimer
import com.live.voice_room.bussness.im.ImMessageListener
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HTabActivity
import live.center.LiveCenterPageView
import app.update.UpdateManager
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import push.notify.PushNavigator

/** The main screen: a tab bar over a container with one page per tab. */
class MainActivity : HTabActivity(), LiveCenterPageView {

    private var liveCenterView: LiveCenterView? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getTabContainerId(): Int = R.id.fl_main_container

    override fun canSwipeBack(): Boolean = false

    /** Tab order: 0 live centre, 1 square, 2 rank. */
    override fun createFragments(): List<Fragment> = listOf(LiveCenterFragment(), square.SquareFragment(), MainRankMainFragment())

    override fun initView() {
        val tabs = findViewById<RadioGroup>(R.id.rg_main_tabs)
        bindRadioGroup(tabs)
        tabs.getChildAt(0).performClick()
        JuvenileModeManage.getInstance().checkAndShowTips()
        JuvenilePlayTimer.start()
        PushNavigator.handleNotificationIntent(this, intent, allowRoomJump = true)
    }

    /** On start (and after each login, which opens it) the main screen asks whether a newer version is out and logs in to IM. */
    override fun initData() {
        UpdateManager(this, UpdateManager.DismissCallback {}).checkUpdate()
        ImMessageListener.login()
    }

    override fun getLiveCenterView(): LiveCenterView = liveCenterView ?: LiveCenterView(this).also { liveCenterView = it }

    override fun onCenterRefresh() = getLiveCenterView().refresh()

    override fun showTabCount(count: Int) {
        findViewById<RadioButton>(R.id.rb_main_live).text = getString(R.string.main_tab_live_count, count)
    }

    override fun getContext(): Context = this

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** The push keys (linkUrl, transferType, jpush_*) ride along in the bundle. */
        @JvmStatic
        fun startWithBundle(context: Context, bundle: Bundle) {
            context.startActivity(
                Intent(context, MainActivity::class.java).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
