package app.effects

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.nanjg.nfgy.R
import core.ActivityHolder
import gs.c_2
import gs.l_2
import org.greenrobot.eventbus.ThreadMode
import utils.SettingsNavigator

object LivePermissionHandler {

    fun register() {
        // Checking first means repeated register calls do not subscribe twice.
        if (!c_2.c().j(this)) {
            c_2.c().q(this)
        }
    }

    fun unregister() {
        c_2.c().t(this)
    }

    /**
     * ThreadMode.MAIN runs this on the main thread, which the permission request and dialog need.
     */
    @l_2(threadMode = ThreadMode.MAIN)
    fun reqPermission(livePermissionReqBus: LivePremissionReqBus) {
        val currentActivity = ActivityHolder.getInstance().getCurrentActivity()
        // If the current activity is not an HActivity, the request is dropped and no response is
        // posted.
        val currentHActivity = currentActivity as? HActivity<*>
        // The request code 999 is fixed. Replies are matched by bus.reqCode instead.
        currentHActivity?.requestPermission(999, livePermissionReqBus.permission, PermissionResultCallback(livePermissionReqBus, currentHActivity))
    }

    class PermissionResultCallback(private val bus: LivePremissionReqBus, private val activity: HActivity<*>) : HActivity.PermissionResultListener {
        override fun onPermissionGranted(requestCode: Int) {
            c_2.c().l(LivePremissionResBus(true, bus.reqCode))
        }

        override fun onPermissionDenied(requestCode: Int, neverAskAgain: Boolean) {
            // Only never-ask-again posts a denied result. An ordinary denial shows the dialog and
            // posts nothing. Button 0 is cancel, and any other button opens settings.
            if (neverAskAgain) {
                c_2.c().l(LivePremissionResBus(false, bus.reqCode))
            } else {
                //拒绝提示
                TipsDialog.Builder().setMessage(activity.getString(R.string.request_permission_fail)).addButton(activity.getString(R.string.cancel))
                    .addButton(activity.getString(R.string.to_setting)).build(activity)
                    .setOnButtonClickListener { which ->
                        if (which != 0) {
                            //提示用户前往设置
                            SettingsNavigator.openAppSettings(activity)
                        }
                    }
            }
        }
    }
}
