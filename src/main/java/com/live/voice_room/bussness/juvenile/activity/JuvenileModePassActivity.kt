/*
 * Reads a four-character password and sends it with the screen's type through
 * JuvenileApi.updateJuvenileMode. submit, in the companion, takes any activity and request and
 * applies the reply. On success it writes the restriction limits, the password flag and the open
 * state to UserSession, posts the bean on EventBus, shows a toast, opens the main screen and
 * finishes the activity. On failure it passes the message to the error handler.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.link.UserSession
import app.util.ToastUtil
import app.view.setSafeClickListener
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import io.reactivex.Single
import net.ApiObserver
import org.greenrobot.eventbus.EventBus

/**
 * The juvenile mode password. Type 1 sets the password and opens the mode; type 3 checks it and
 * closes the mode, which also lifts a lock screen.
 */
class JuvenileModePassActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Read lazily, once the intent is available; a missing extra means 1, the set-password case.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }

    override fun getLayoutId(): Int = R.layout.juvenile_activity_pass

    override fun initView() {
        findViewById<TextView>(R.id.tvPassTitle).setText(
            if (type == 1) R.string.str_juvenile_pass_set else R.string.str_juvenile_pass_input
        )
        findViewById<TextView>(R.id.tvForget).apply {
            // Only type 3 shows the forgot-password link, which opens VerifyCodeActivity.
            visibility = if (type == 3) View.VISIBLE else View.GONE
            setSafeClickListener { VerifyCodeActivity.start(this@JuvenileModePassActivity) }
        }
        findViewById<TextView>(R.id.tvConfirm).setSafeClickListener {
            val password = findViewById<EditText>(R.id.etPassword).text.toString()
            // Exactly four characters pass. For example, "123" shows the length error and sends no
            // request.
            if (password.length != 4) {
                showError(getString(R.string.str_juvenile_pass_length))
                return@setSafeClickListener
            }
            submit(this, JuvenileApi.getInstance().updateJuvenileMode(type, password = password), ::showError)
        }
    }

    private fun showError(msg: String?) {
        findViewById<TextView>(R.id.tvError).apply {
            text = msg
            visibility = View.VISIBLE
        }
    }

    companion object {
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, JuvenileModePassActivity::class.java).putExtra("type", type))
        }

        /** Sends a mode change; on reply stores the limits, posts the bean and returns to the main screen. */
        fun submit(activity: HActivity<*>, request: Single<JuvenileModeBean>, onError: (String?) -> Unit) {
            request.`as`(RxTransformers.autoDisposeFor(activity))
                .subscribe(object : ApiObserver<JuvenileModeBean>() {
                    override fun onSuccess(bean: JuvenileModeBean) {
                        // Restriction type 2 stores its night-time value as given, and type 3
                        // stores a duration parsed as a long (a non-numeric value throws). Any
                        // other type is skipped.
                        bean.restrictions.forEach {
                            when (it.type) {
                                2 -> UserSession.setJuvenileModeNightTime(it.descValue)
                                3 -> UserSession.setJuvenileModeDuration(it.descValue.toLong())
                            }
                        }
                        // Any successful reply means a password now exists. The open flag follows
                        // status: 1 is open, anything else closed.
                        UserSession.setExistJuvenileModePass(true)
                        UserSession.setJuvenileModeOpen(bean.status == 1)
                        EventBus.getDefault().post(bean)
                        ToastUtil.show(
                            if (bean.status == 1) R.string.str_juvenile_mode_been_open else R.string.str_juvenile_mode_been_close
                        )
                        // MainActivity is started from whichever activity called submit, and that
                        // activity then finishes.
                        MainActivity.start(activity)
                        activity.finish()
                    }

                    override fun onError(e: HttpErrorException) {
                        // The server's message goes to the caller's handler; this screen shows it
                        // in the error text view.
                        onError(e.message)
                    }
                })
        }
    }
}
