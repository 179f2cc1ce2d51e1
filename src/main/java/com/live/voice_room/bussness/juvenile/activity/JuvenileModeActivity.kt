/*
 * Shows the juvenile mode status and lets the user switch the mode; it also serves as the lock
 * screen that JuvenileModeManage opens when a limit is reached. The isAllowedClose extra decides
 * the role: when it is false, the title bar is hidden, the back key is swallowed, and the screen
 * only leaves when a JuvenileModeBean with status 2 arrives over EventBus. The button either calls
 * the server directly or sends the user to JuvenileModePassActivity. On a server reply, the
 * restriction settings are stored in UserSession and the result is posted on EventBus before the
 * user is taken to MainActivity.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import app.link.UserSession
import net.ApiObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.ToastUtil
import app.view.setSafeClickListener

class JuvenileModeActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Defaults to true when the intent has no such extra.
     */
    private var isAllowedClose = true

    override fun getLayoutId(): Int = R.layout.juvenile_fragment_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        isAllowedClose = intent.getBooleanExtra("isAllowedClose", true)
        setClosable(isAllowedClose)
        super.onCreate(savedInstanceState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateJuvenileModeStatus(juvenileModeBean: JuvenileModeBean) {
        // Status 2 means the mode was switched off; only a non-closable lock reacts, clearing the
        // manager's in-memory lock and the persisted flag before finishing.
        if (juvenileModeBean.status == 2 && !isAllowedClose) {
            JuvenileModeManage.getInstance().clearRestriction()
            finish()
            return
        }

    }

    override fun initView() {
        // Registered here and unregistered in onDestroy, so events reach the screen for as long as
        // it exists.
        EventBus.getDefault().register(this)

        if (!isAllowedClose) {
            titleBar.visibility = View.INVISIBLE
        }
        refreshStatusViews()
        val tvOpenClose = findViewById<HTextView>(R.id.openCloseTv)
        tvOpenClose.setSafeClickListener {
            onOpenCloseClick(it)
        }
    }

    private fun refreshStatusViews() {
        if (UserSession.isJuvenileModeOpen()) {
            findViewById<TextView>(R.id.tvTips).text =
                getString(R.string.str_juvenile_mode_been_open)
            findViewById<HTextView>(R.id.openCloseTv).text =
                getString(R.string.str_juvenile_mode_close)
            findViewById<TextView>(R.id.tvPrompt).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTips).text =
                getString(R.string.str_juvenile_mode_not_open)
            findViewById<HTextView>(R.id.openCloseTv).text =
                getString(R.string.str_juvenile_mode_open)
            findViewById<TextView>(R.id.tvPrompt).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume makes the texts follow a change made on the password screen.
        refreshStatusViews()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isAllowedClose) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun onOpenCloseClick(v: View) {
        // Turning the mode on from a closable screen when a password already exists calls the
        // server directly with type 1; every other case, including any lock screen, goes through
        // the password screen with type 1 or 3.
        if (!UserSession.isJuvenileModeOpen() && isAllowedClose) {
            if (UserSession.isExistJuvenileModePass) {
                updateJuvenileMode(1)
                return
            }
            JuvenileModePassActivity.start(this, 1)
        } else {
            JuvenileModePassActivity.start(this, 3)
        }
    }


    fun updateJuvenileMode(type: Int) {
        JuvenileApi.getInstance().updateJuvenileMode(type)
            .`as`(RxTransformers.autoDisposeFor(this))
            .subscribe(object : ApiObserver<JuvenileModeBean>() {

                override fun onSuccess(juvenileModeBean: JuvenileModeBean) {
                    //1是开启成功、2是关闭成功
                    val stringResId = if (juvenileModeBean.status == 1) {
                        // Restriction type 2 carries the night window text, which
                        // checkNightRestriction reads as "start-end"; type 3 carries the duration,
                        // compared against play time in milliseconds, and toLong() throws if it is
                        // not a whole number.
                        juvenileModeBean.restrictions.forEach {
                            when (it.type) {
                                2 -> {
                                    UserSession.setJuvenileModeNightTime(it.descValue)
                                }

                                3 -> {
                                    //设置使用时长
                                    UserSession.setJuvenileModeDuration(
                                        it.descValue.toLong())
                                }
                            }
                        }
                        // Posting the bean also reaches this screen's own subscriber, which acts
                        // only on status 2.
                        EventBus.getDefault().post(juvenileModeBean)
                        UserSession.setJuvenileModeOpen(true)
                        R.string.str_juvenile_mode_been_open
                    } else {
                        EventBus.getDefault().post(juvenileModeBean)
                        UserSession.setJuvenileModeOpen(false)
                        R.string.str_juvenile_mode_been_close

                    }
                    ToastUtil.show(
                        stringResId
                    )
                    // The restrictions are stored here again for both statuses, so a close reply
                    // also overwrites the stored night window and duration.
                    juvenileModeBean.restrictions.forEach {
                        when (it.type) {
                            2 -> {
                                UserSession.setJuvenileModeNightTime(it.descValue)
                            }

                            3 -> {
                                //设置使用时长
                                UserSession.setJuvenileModeDuration(
                                    it.descValue.toLong())
                            }
                        }
                    }
                    // Every successful reply leads to MainActivity; an error only shows a toast
                    // and stays on this screen.
                    MainActivity.start(this@JuvenileModeActivity)

                }

                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
    }

    override fun onDestroy() {
        //取消事件订阅
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, isAllowedClose: Boolean = true) {
            // A non-closable start marks the session as restricted;
            // JuvenileModeManage.clearRestriction resets the flag.
            if (!isAllowedClose) {
                //设置青少年模式已限制
                UserSession.setJuvenileModeRestricted(true)
            }
            val intent = Intent(context, JuvenileModeActivity::class.java)
            intent.putExtra("isAllowedClose", isAllowedClose)
            context.startActivity(intent)
        }
    }
}
