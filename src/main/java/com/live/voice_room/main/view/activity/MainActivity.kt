/*
 * Hosts the app's main screen: a radio-group tab bar over the fl_main_container, whose three pages
 * come from createFragments. initView binds the tabs, selects the first one, starts the
 * juvenile-mode tips and timer, handles a launching push intent and subscribes to calls from web
 * pages. initData starts the update check, asset downloads, medal loading and IM login. As the
 * LiveCenterPageView it creates one LiveCenterView lazily and refreshes it on request.
 */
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
import com.live.voice_room.main.view.fragment.MainRankPagerFragment
import app.effects.AssetDownloader
import app.effects.PersonalizedIconCache
import push.notify.PushNavigator
import chat2.ConversationManager
import app.util.LiveEventBus
import app.util.observeNew
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.view.dialog.CommonWebViewDialog
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.privador.library.ui.common.web.JsDataVo
import web.bridge.JsBridge

/** The main screen: a tab bar over a container with one page per tab. */
class MainActivity : HTabActivity(), LiveCenterPageView {

    /**
     * Null until getLiveCenterView first runs, then kept for the activity's life.
     */
    private var liveCenterView: LiveCenterView? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getTabContainerId(): Int = R.id.fl_main_container

    override fun canSwipeBack(): Boolean = false

    /** Tab order: 0 live centre, 1 square, 2 rank. */
    override fun createFragments(): List<Fragment> = listOf(LiveCenterFragment(), square.SquareFragment(), MainRankPagerFragment())

    override fun initView() {
        val tabs = findViewById<RadioGroup>(R.id.rg_main_tabs)
        bindRadioGroup(tabs)
        // Clicking the first radio child selects tab 0, the live centre, at launch. This relies on
        // the layout listing that button first.
        tabs.getChildAt(0).performClick()
        JuvenileModeManage.getInstance().checkAndShowTips()
        JuvenilePlayTimer.start()
        // A notification that opened the app may jump straight into a room, because allowRoomJump
        // is true here.
        PushNavigator.handleNotificationIntent(this, intent, allowRoomJump = true)
        // Web page calls on the js_interface channel are routed by onPageCall while this activity
        // observes.
        LiveEventBus.get().with("js_interface", JsDataVo::class.java).observeNew(this) { onPageCall(it) }
        // JsBridge's code 1111 opens the same recharge screen as code 1116 in onPageCall.
        JsBridge.actionEvent.observeNew(this) { if (it == 1111) RechargeMasonryNewActivity.start(this) }
    }

    /** What a web page asks the app to open (JsBridge's codes); 1118 has no screen here. */
    private fun onPageCall(vo: JsDataVo) {
        // Codes not listed, such as 1118, do nothing.
        when (vo.state) {
            // Codes 1112 and 1119 both start live in room vo.userId. Only 1119 also sets the
            // action, taken from vo.gender.
            1112, 1119 -> LiveStartHelperNew.startLive(this, LiveStartConfigBuilder().apply {
                roomId = vo.userId
                if (vo.state == 1119) action = vo.gender
            })
            1113 -> UserMainActivity.start(this, vo.userId)
            1114 -> ToLoginDialog.show(this)
            1115 -> LoginMainActivity.start(this)
            1116 -> RechargeMasonryNewActivity.start(this)
            // Code 1117 returns to the live-centre tab the same way launch selects it.
            1117 -> findViewById<RadioGroup>(R.id.rg_main_tabs).getChildAt(0).performClick()
            // Opens vo.path in the common web dialog.
            1121 -> CommonWebViewDialog.show(this, vo.path)
        }
    }

    /** On start (and after each login, which opens it) the main screen asks whether a newer version is out and logs in to IM. */
    override fun initData() {
        // The dismiss callback is empty, so closing the update prompt triggers nothing here.
        UpdateManager(this, UpdateManager.DismissCallback {}).checkUpdate()
        AssetDownloader.getInstance().checkAssetVersion()
        // Runs after the version check is started, on the same AssetDownloader instance.
        AssetDownloader.getInstance().enqueueCachedFiles()
        PersonalizedIconCache.getInstance().requestMadels()
        // IM login happens every time this screen's data initialises, including after each login
        // that reopens it.
        ImMessageListener.login()
        // The empty callback means the fetched applies are not used here.
        ConversationManager.instance.fetchFriendApplies {}
    }

    /**
     * Returns the same view on every call once it has been created.
     */
    override fun getLiveCenterView(): LiveCenterView = liveCenterView ?: LiveCenterView(this).also { liveCenterView = it }

    override fun onCenterRefresh() = getLiveCenterView().refresh()

    override fun showTabCount(count: Int) {
        // The live tab's label is rebuilt from the main_tab_live_count format string with the
        // given count.
        findViewById<RadioButton>(R.id.rb_main_live).text = getString(R.string.main_tab_live_count, count)
    }

    override fun getContext(): Context = this

    /** Back first leaves a full-screen feed video. */
    override fun onBackPressed() {
        // GSYVideoManager returns true when it has left a full-screen video window. Back then
        // stops there instead of leaving the screen.
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) return
        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets non-Activity contexts start the main screen.
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** The push keys (linkUrl, transferType, jpush_*) ride along in the bundle. */
        @JvmStatic
        fun startWithBundle(context: Context, bundle: Bundle) {
            // The bundle becomes the intent's extras, which handleNotificationIntent reads in
            // initView.
            context.startActivity(
                Intent(context, MainActivity::class.java).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
