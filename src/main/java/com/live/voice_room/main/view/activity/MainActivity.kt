package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.JuvenilePlayTimer
import app.update.UpdateManager
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HTabActivity
import push.notify.PushNavigator

/** The main screen: a tab bar over a container with one page per tab. */
class MainActivity : HTabActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getTabContainerId(): Int = R.id.fl_main_container

    override fun canSwipeBack(): Boolean = false

    /** Tab order: 0 live centre, 1 square, 2 rank; a tab whose page has not come yet holds an empty page. */
    override fun createFragments(): List<Fragment> = listOf(Fragment(), square.SquareFragment(), MainRankMainFragment())

    override fun initView() {
        val tabs = findViewById<RadioGroup>(R.id.rg_main_tabs)
        bindRadioGroup(tabs)
        tabs.getChildAt(0).performClick()
        JuvenileModeManage.getInstance().checkAndShowTips()
        JuvenilePlayTimer.start()
        PushNavigator.handleNotificationIntent(this, intent, allowRoomJump = true)
    }

    /** On start the main screen asks whether a newer version is out. */
    override fun initData() {
        UpdateManager(this, UpdateManager.DismissCallback {}).checkUpdate()
    }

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
