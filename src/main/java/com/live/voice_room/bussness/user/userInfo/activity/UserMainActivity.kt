/*
 * Shows a user's profile page. initView picks the user id, falling back to the signed-in user, and
 * finds or attaches the about fragment. onStart requests the profile once, then passes it to the
 * fragment and the title bar. The signed-in user's own page also reveals the noble-centre entry.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import app.link.UserSession
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleCenterActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainAboutFragment
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import app.util.ToastUtil
import net.ApiObserver

/** A user's home page: loads the user's profile and shows it in the about page. */
class UserMainActivity : HActivity<HMvpPresenter<*>>() {

    private var userId = 0L
    /**
     * Assigned in initView, and the profile callback calls into it, so initView must have run
     * before a reply arrives.
     */
    private lateinit var aboutFragment: UserMainAboutFragment
    /**
     * onStart runs every time the page becomes visible again. This flag keeps that from sending a
     * second profile request.
     */
    private var loaded = false

    override fun getLayoutId(): Int = R.layout.activity_user_main

    override fun initView() {
        userId = intent.getLongExtra(KEY_USER_ID, UserSession.userId)
        // After recreation the FragmentManager restores the old fragment, and it is reused to
        // avoid stacking a second one. Otherwise a new one is added with commitNow, so it is
        // attached before initView returns.
        aboutFragment = supportFragmentManager.findFragmentById(R.id.fl_user_main) as? UserMainAboutFragment
            ?: UserMainAboutFragment().also {
                supportFragmentManager.beginTransaction().replace(R.id.fl_user_main, it).commitNow()
            }
    }

    /** The profile is loaded once the about page has its views (they exist from onStart on). */
    override fun onStart() {
        super.onStart()
        // The flag belongs to this instance, so a recreated activity starts false and loads again.
        if (loaded) return
        loaded = true
        UserApi.instance.getUserInfo(userId)
            .`as`(RxTransformers.autoDisposeFor<UserInfo>(this))
            .subscribe(object : ApiObserver<UserInfo?>() {
                override fun onSuccess(userInfo: UserInfo?) {
                    // A null body ends quietly, with no title and no toast.
                    userInfo ?: return
                    titleBar.setTitle(userInfo.nickname)
                    // The second argument is true only when the profile belongs to the signed-in
                    // user.
                    aboutFragment.bindUserInfo(userInfo, userInfo.id == UserSession.userId)
                    // roomStatus "1" gives true. Any other value, or null, gives false.
                    aboutFragment.adjustHeaderHeight(userInfo.roomStatus == "1")
                    aboutFragment.scrollToTop()
                    // The own page offers the noble centre, with the held tier's expiry.
                    if (userInfo.id == UserSession.userId) findViewById<View>(R.id.tv_noble_center).apply {
                        visibility = View.VISIBLE
                        // The tier and expiry are captured from this reply, so the noble centre
                        // shows what the profile held when it loaded.
                        setOnClickListener { NobleCenterActivity.start(this@UserMainActivity, userInfo.nobleType, userInfo.nobleExpiredTime) }
                    }
                }

                // loaded is already true, so a failed load is not retried on a later onStart.
                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
    }

    companion object {
        private const val KEY_USER_ID = "userId"

        /** Opens the current user's own page. */
        @JvmStatic
        fun start(context: Context?) = start(context, UserSession.userId)

        @JvmStatic
        fun start(context: Context?, userId: Long) {
            // A null context returns without opening anything.
            context ?: return
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity,
            // so the flag is added only then.
            context.startActivity(Intent(context, UserMainActivity::class.java).putExtra(KEY_USER_ID, userId)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
